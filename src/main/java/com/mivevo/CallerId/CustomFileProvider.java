/*
 * Subclass of FileProvider with no members of its own; all behavior comes from FileProvider.
 */
package com.mivevo.CallerId;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
