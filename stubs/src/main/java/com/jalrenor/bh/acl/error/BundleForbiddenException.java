/*
 * Stand-in for the host program's API: the 403 error.
 */
package com.jalrenor.bh.acl.error;

import com.jalrenor.bh.acl.error.base.BundleException;

public class BundleForbiddenException extends BundleException {

    public BundleForbiddenException(String message) {
        this(message, null);
    }

    public BundleForbiddenException(String message, Throwable cause) {
        super(403, message, cause);
    }
}
