/*
 * The class Glide's annotation processor writes for the app's @GlideModule. Glide 4.16 looks it up
 * by this name when it starts and applies the app's module through it; without it Glide runs with
 * its defaults (its manifest parsing only takes the old com.bumptech.glide.module.GlideModule
 * interface, which an AppGlideModule is not). The build runs no annotation processor, so it is
 * written here, handing every call to the app's module, com.welsatec.fz.config.GlideModule.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welsatec.fz.config.GlideModule;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final GlideModule appGlideModule;

  GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new GlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }
}
