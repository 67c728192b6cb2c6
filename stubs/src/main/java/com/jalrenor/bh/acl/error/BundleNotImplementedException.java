/*
 * Stand-in for the host program's API: the 501 error.
 */
package com.jalrenor.bh.acl.error;

import com.jalrenor.bh.acl.error.base.BundleException;

public class BundleNotImplementedException extends BundleException {

    public BundleNotImplementedException(String message) {
        super(501, message, null);
    }
}
