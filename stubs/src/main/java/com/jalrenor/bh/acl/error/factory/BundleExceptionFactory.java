/*
 * Stand-in for the host program's API: builds its errors from a format and its arguments.
 */
package com.jalrenor.bh.acl.error.factory;

import com.jalrenor.bh.acl.error.BundleForbiddenException;
import com.jalrenor.bh.acl.error.BundleNotImplementedException;
import com.jalrenor.bh.acl.error.base.BundleException;

import lombok.experimental.UtilityClass;

@UtilityClass
public class BundleExceptionFactory {

    public static BundleNotImplementedException buildNotImplementedException(String format, Object... args) {
        return new BundleNotImplementedException(String.format(format, args));
    }

    public static BundleForbiddenException buildForbiddenException(String format, Object... args) {
        return buildForbiddenException(null, format, args);
    }

    public static BundleForbiddenException buildForbiddenException(Throwable cause, String format, Object... args) {
        return new BundleForbiddenException(String.format(format, args), cause);
    }

    public static BundleException buildBadRequestException(String format, Object... args) {
        return buildBadRequestException(null, format, args);
    }

    public static BundleException buildBadRequestException(Throwable cause, String format, Object... args) {
        return new BundleException(400, String.format(format, args), cause);
    }

    public static BundleException buildInternalServerException(Throwable cause, String format, Object... args) {
        return new BundleException(500, String.format(format, args), cause);
    }
}
