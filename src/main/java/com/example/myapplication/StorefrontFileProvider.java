/*
 * Subclasses the AndroidX FileProvider without adding any behaviour.
 */
package com.example.myapplication;

import androidx.core.content.FileProvider;

public final class StorefrontFileProvider extends FileProvider {
}
