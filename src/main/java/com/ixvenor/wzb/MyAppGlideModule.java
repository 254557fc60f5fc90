/*
 * Glide's app module for the generated API; turns off scanning the manifest for older Glide
 * modules.
 */
package com.ixvenor.wzb;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
