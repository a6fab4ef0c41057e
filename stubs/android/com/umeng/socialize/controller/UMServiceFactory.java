// Stands in for umeng social's UMServiceFactory (not served): hands out the stand-in UMSocialService.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
