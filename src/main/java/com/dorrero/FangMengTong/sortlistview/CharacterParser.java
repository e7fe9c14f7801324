/*
 * A single shared instance converts Chinese text to pinyin. getSpelling walks the string one char
 * at a time and asks pinyin4j for that character's readings, in the output format the constructor
 * sets up once.
 */
package com.dorrero.FangMengTong.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音: each Chinese character becomes its first pinyin reading, lowercase and without
 * tone ("北京" gives "beijing"); any other character is kept as is.
 */
public class CharacterParser {

	private static final CharacterParser instance = new CharacterParser();

	/**
	 * Shared by all callers of getInstance. It is configured once in the constructor and only read
	 * afterwards.
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the letter ü as v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSpelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyins;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Cannot happen with the format above.
				throw new IllegalStateException(e);
			}
			// A null or empty array means c is not a Chinese character.
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				// Letters, digits and punctuation pass through with their case kept, so "A座" gives
				// "Azuo".
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
