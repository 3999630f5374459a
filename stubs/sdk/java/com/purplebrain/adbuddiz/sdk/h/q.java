// Stand-in for the AdBuddiz SDK: reads and writes the SDK's private files.
package com.purplebrain.adbuddiz.sdk.h;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class q {
	/** The file's text, or null when it cannot be read. */
	public static String a(Context ctx, String name) {
		try (InputStream in = ctx.openFileInput(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public static void a(Context ctx, String name, String data) {
		try (OutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			s.a("q.a() cannot write " + name, e);
		}
	}
}
