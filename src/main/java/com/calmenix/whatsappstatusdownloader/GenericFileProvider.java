package com.calmenix.whatsappstatusdownloader;

import android.support.v4.content.FileProvider;

/**
 * Subclass with no body of its own, so it can be declared as a separate provider in the manifest.
 */
public class GenericFileProvider extends FileProvider {

    // All the work is done by FileProvider
}
