package com.brirenix.pool;

import java.nio.ByteBuffer;

import com.privalor.basket.resource.Texture;
import com.privalor.basket.util.Util;

/**
 * A bitmap font: one row of equal cells in a texture, one cell for each character of chars.
 */
public final class DigitFont {
	private final Texture texture;
	private final String chars;
	private final ByteBuffer[] texCoords;

	public DigitFont(Texture texture, String chars) {
		this.texture = texture;
		this.chars = chars;
		this.texCoords = new ByteBuffer[chars.length()];
		float cellWidth = (float) getCharWidth() / texture.getTextureWidth();
		for (int i = 0; i < texCoords.length; i++) {
			texCoords[i] = Util.allocateFloatBuffer(8);
			Util.writeRect2D(texCoords[i], 0, i * cellWidth, 0, cellWidth, texture.getHeightRatio());
		}
	}

	public Texture getTexture() {
		return texture;
	}

	/**
	 * @return the cell of the character, or -1 when the font has none
	 */
	public int indexOf(char c) {
		return chars.indexOf(c);
	}

	public int getCharWidth() {
		return texture.getWidth() / chars.length();
	}

	public int getCharHeight() {
		return texture.getHeight();
	}

	/**
	 * @return the cell's four texture corners, in the order of Util.writeRect2D
	 */
	public ByteBuffer getTexCoords(int index) {
		return texCoords[index];
	}
}
