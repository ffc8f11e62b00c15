package com.elbezo.dd.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Backend stand-in (see BackendStub): a generated image answer, a small solid-colour PNG whose
 * colour is taken from the path.
 */
public final class Image {

	static final int SIZE = 64;

	public final byte[] bytes;

	private Image(byte[] bytes) {
		this.bytes = bytes;
	}

	static boolean isImagePath(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif");
	}

	static Image forPath(String path) {
		int h = path.hashCode();
		int rgb = 0x404040 | (h & 0xbfbfbf);
		return new Image(solidPng(rgb, SIZE, SIZE));
	}

	static byte[] solidPng(int rgb, int width, int height) {
		try {
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(row);
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished()) {
				packed.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(width);
			d.writeInt(height);
			d.writeByte(8); // bit depth
			d.writeByte(2); // colour type: RGB
			d.writeByte(0); // compression
			d.writeByte(0); // filter
			d.writeByte(0); // no interlace
			chunk(png, "IHDR", ihdr.toByteArray());
			chunk(png, "IDAT", packed.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes("US-ASCII");
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
