package com.lorrorix.kingsuper.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A multipart body that reports each write to the listener as onProgress(total, written).
 */
public class ExMultipartBody extends RequestBody {
	private final MultipartBody body;
	private final UploadProgressListener listener;

	public ExMultipartBody(MultipartBody body, UploadProgressListener listener) {
		this.body = body;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return body.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		final long total = contentLength();
		BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
			long written = 0;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				written += byteCount;
				if (listener != null) listener.onProgress(total, written);
			}
		});
		body.writeTo(counting);
		counting.flush();
	}
}
