/*
 * Holds an RGB color whose three components stay within [0,255]. The constructors throw on an
 * out-of-range or null argument, while the setters silently ignore out-of-range values. from and
 * toInt convert between a Color and one int in which red is the low byte, green the middle byte
 * and blue the high byte. equals, hashCode and toString all work from the three components.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 颜色。以 RGB 方式构成，RGB 取值范围为 [0,255]。
 */
public class Color implements Serializable {
	private static final long serialVersionUID = -3477781354229509953L;
	/**
	 * Supplies the localized text for the exception messages thrown by the constructors.
	 */
	private static final ResourceManager RESOURCE = ResourceManager
			.getCommontypesResource();

	/**
	 * The components keep the int default of 0, so this gives black.
	 */
	public Color() {
	}

	/**
	 * 构造函数之一
	 * 
	 * @param red
	 *            红色颜色分量，取值范围为 [0,255]。
	 * @param green
	 *            绿色颜色分量，取值范围为 [0,255]。
	 * @param blue
	 *            蓝色颜色分量，取值范围为 [0,255]。
	 */
	public Color(int red, int green, int blue) {
		// Checked in the order red, green, blue; the first bad component throws, and no field is
		// assigned.
		if (red < 0 || red > 255) {
			throw new IllegalArgumentException(
					RESOURCE.getMessage("Color.constructor.red.overbound"));
		}
		if (green < 0 || green > 255) {
			throw new IllegalArgumentException(
					RESOURCE.getMessage("Color.constructor.green.overbound"));
		}
		if (blue < 0 || blue > 255) {
			throw new IllegalArgumentException(
					RESOURCE.getMessage("Color.constructor.blue.overbound"));
		}
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * 构造函数之一
	 * 
	 * @param color
	 *            复制颜色
	 */
	public Color(Color color) {
		// Copies the three components, so later setter calls on either object do not affect the
		// other.
		if (color == null) {
			throw new IllegalArgumentException(RESOURCE.getMessage(
					"constructor.argument.null", Color.class.getName()));
		}
		this.red = color.red;
		this.green = color.green;
		this.blue = color.blue;
	}

	/**
	 * 返回红色颜色分量，取值范围是[0,255]
	 * 
	 * @return 红色颜色分量
	 */
	public int getRed() {
		return red;
	}

	/**
	 * 返回绿色颜色分量，取值范围是[0,255]
	 * 
	 * @return 绿色颜色分量
	 */
	public int getGreen() {
		return green;
	}

	/**
	 * 返回蓝色颜色分量，取值范围是[0,255]
	 * 
	 * @return 蓝色颜色分量
	 */
	public int getBlue() {
		return blue;
	}

	/**
	 * 设置红色颜色分量，取值范围是[0,255]
	 * 
	 * @param red
	 *            红色颜色分量
	 */
	public void setRed(int red) {
		// Unlike the constructor, an out-of-range value is dropped without any error and the old
		// value stays.
		if (red >= 0 && red <= 255)
			this.red = red;
	}

	/**
	 * 设置绿色颜色分量，取值范围是[0,255]
	 * 
	 * @param green
	 *            绿色颜色分量
	 */
	public void setGreen(int green) {
		if (green >= 0 && green <= 255)
			this.green = green;
	}

	/**
	 * 设置蓝色颜色分量，取值范围是[0,255]
	 * 
	 * @param blue
	 *            蓝色颜色分量
	 */
	public void setBlue(int blue) {
		if (blue >= 0 && blue <= 255)
			this.blue = blue;
	}

	/**
	 * 从整数构造 Color 对象
	 * 
	 * @param color
	 *            颜色整数值，有效值范围为[0,0xFFFFFF]
	 * @return color 颜色对象
	 */
	public static Color from(int color) {
		Color mColor;
		// Values below 0 clamp to black and values above 0xFFFFFF clamp to white, so no input
		// throws.
		if (color < 0) {
			mColor = new Color(0, 0, 0);
		} else if (color > 0xFFFFFF) {
			mColor = new Color(255, 255, 255);
		} else {
			// For example, 0x123456 (1193046) gives red 1193046 % 256 = 86 (0x56), green 13398 /
			// 256 = 52 (0x34) and blue 1193046 / 65536 = 18 (0x12).
			int red = color % 256;
			int green = (color % 0x10000) / 256;
			int blue = color / 0x10000;
			mColor = new Color(red, green, blue);
		}

		return mColor;
	}

	/**
	 * 将三色分量表示的颜色转换成整数
	 * 
	 * @param color
	 *            三色分量表示的颜色。有效值范围为[0,0xFFFFFF]
	 * @return 返回颜色的整数表示
	 */
	public static int toInt(Color color) {
		// The inverse of from: 86 + 52*256 + 18*65536 = 1193046 again. A null argument causes a
		// NullPointerException.
		return color.getRed() + color.getGreen() * 256 + color.getBlue() * 256
				* 256;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj != null) {
			// Two Colors are equal when all three components match.
			if (obj == this) {
				equal = true;
			} else if (obj instanceof Color) {
				Color inObj = (Color) obj;
				equal = new EqualsBuilder().append(this.red, inObj.getRed())
						.append(this.green, inObj.getGreen()).append(this.blue,
								inObj.getBlue()).isEquals();
			}
		}
		return equal;
	}

	@Override
	public String toString() {
		// Formats the components as "red,green,blue", for example "86,52,18".
		StringBuffer buffer = new StringBuffer("").append(this.red).append(",")
				.append(this.green).append(",").append(this.blue);

		return buffer.toString();
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal colors get equal hash codes;
		// HashCodeBuilder requires both seeds to be odd.
		return new HashCodeBuilder(281, 283).append(this.red)
				.append(this.green).append(this.blue).toHashCode();
	}

	private int red; // 红色成分,范围是0-255
	private int green; // 绿色成分,范围是0-255
	private int blue; // 蓝色成分,范围是0-255

}
