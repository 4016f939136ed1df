/*
 * Keeps an ordered list of game-model snapshots as gzip-compressed serialized bytes. The oldest
 * snapshots are evicted once the compressed total passes 2 MiB. Two parallel lists share indexes.
 * A slot keeps its bytes until get decodes it; then models holds the object, the byte slot becomes
 * null, and those bytes stop counting.
 */
package org.fenrenex.android.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.fenrenex.android.AdConfig;
import org.fenrenex.game.model.GameModel;

public class ModelList {

	/**
	 * 2 × 1024 × 1024 = 2,097,152 bytes.
	 */
	private static final int SIZE_LIMIT = 2 * 1024 * 1024;

	private final List<byte[]> serializedModels;

	private final List<GameModel> models;

	private int totalBytes;

	public ModelList() {
		this.serializedModels = new ArrayList<byte[]>();
		this.models = new ArrayList<GameModel>();
	}

	/**
	 * Adds a null placeholder to models so both lists stay the same length. On an IOException
	 * nothing is added and the error is only printed. Example: three snapshots of 800,000 bytes
	 * total 2,400,000, so the first is evicted, leaving 1,600,000. Eviction shifts every index
	 * down by one, so earlier positions then name other snapshots.
	 */
	public void capture(GameModel model) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream zipOut = new GZIPOutputStream(out);
			ObjectOutputStream oos = new ObjectOutputStream(zipOut);
			oos.writeObject(model);
			oos.close();
			byte[] data = out.toByteArray();
			serializedModels.add(data);
			totalBytes += data.length;
			models.add(null);

			while (totalBytes > SIZE_LIMIT) {
				// Over the memory limit: drop the oldest captured models
				models.remove(0);
				byte[] oldData = serializedModels.remove(0);
				// A snapshot read by get() has no bytes left to count.
				totalBytes -= oldData == null ? 0 : oldData.length;
			}
		} catch (IOException ex) {
			System.err.println("Could not capture model: " + ex.getMessage());
		}
	}

	public void clear() {
		if (AdConfig.isDebugBuild() || AdConfig.isTestBuild()) {
			System.err.println("TOTAL MEMORY IN MODEL LIST: " + totalBytes);
		}

		models.clear();
		serializedModels.clear();
		totalBytes = 0;
	}

	/**
	 * Decodes once and caches the model, then releases its compressed bytes, which stop counting
	 * against the limit. Decode failures surface as RuntimeException.
	 */
	public GameModel get(int pos) {
		GameModel model = models.get(pos);
		if (model == null) {
			try {
				byte[] data = serializedModels.get(pos);
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				GZIPInputStream zipIn = new GZIPInputStream(in);
				ObjectInputStream ois = new ObjectInputStream(zipIn);
				model = (GameModel) ois.readObject();
				ois.close();
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			} catch (ClassNotFoundException ex) {
				throw new RuntimeException(ex);
			}
			models.set(pos, model);
			totalBytes -= serializedModels.set(pos, null).length;
		}
		return model;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public int size() {
		return models.size();
	}

	@Override
	public String toString() {
		return "ModelList[count=" + serializedModels.size() + ", memory="
				+ totalBytes + "]";
	}
}
