package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in (see BackendStub).
 * Picture uploads (multipart): user/upLoadHeadicon.modi takes the file part "headIcon" (a JPEG,
 * PNG or GIF) and keeps it, answering its path (headIcon) and the imagePath it is read under.
 * Used for head icons (no "type") and for refund photos ("type" 2). Shared by every screen that
 * uploads; the stored pictures are read back from the image paths like any other picture.
 */
final class UploadRoutes {

	/** Upload "type" of a refund application's photo. */
	static final String TYPE_REFUND = "2";

	private final Store store;
	/** Uploaded pictures by the path answered (headIcon), in upload order. */
	final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

	UploadRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		table.put("/user/upLoadHeadicon.modi", new Route() {
			public Object answer(Call c) {
				return upload(c);
			}
		});
	}

	JSONObject upload(Call c) {
		byte[] picture = c.file("headIcon");
		if (picture == null || picture.length == 0) {
			return fail("请选择图片");
		}
		String ext = extension(picture);
		if (ext == null) {
			return fail("图片格式不正确");
		}
		String folder = TYPE_REFUND.equals(c.param("type")) ? "/refund/" : "/headicon/";
		String path = folder + store.randomHex(8) + ext;
		uploads.put(path, picture);
		JSONObject o = ok("上传成功");
		o.put("headIcon", path);
		o.put("imagePath", store.imagePath());
		return o;
	}

	/** The file extension that the picture's first bytes name, or null for a non-picture. */
	private static String extension(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return ".jpg";
		}
		if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return ".png";
		}
		if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return ".gif";
		}
		return null;
	}
}
