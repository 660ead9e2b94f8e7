// Stand-in for support-v4's FileProvider: a content URI under the given authority for a file.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider
{
	public static Uri getUriForFile(Context context, String authority, File file)
	{
		// The file's absolute path is used as is, with no configured roots. Support-v4 maps it by
		// its XML paths and throws for files outside them.
		return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
	}
}
