/*
 * Stand-in for the host program's API: the base error that the host answers with its HTTP status.
 */
package com.jalrenor.bh.acl.error.base;

import lombok.Getter;

@Getter
public class BundleException extends RuntimeException {
    private final int status;

    public BundleException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }
}
