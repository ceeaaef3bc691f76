/*
 * Stand-in for the Easemob SDK's com.easemob.util.HanziToPinyin (Chinese characters to pinyin,
 * used to sort and group contacts): the Easemob SDK is not available here, so the work is handed
 * to pinyin4j (com.belerweb:pinyin4j).
 */
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

	private static HanziToPinyin instance;

	private final HanyuPinyinOutputFormat format;

	private HanziToPinyin() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	/**
	 * Splits the text into tokens, in order: each Chinese character becomes one PINYIN token
	 * whose target is its pinyin (upper case, no tone, "V" for "ü"; the first reading of a
	 * character with several); every run of other characters becomes one token (LATIN when all
	 * of them are below U+0100, UNKNOWN otherwise) whose target is the run itself. Nothing is
	 * dropped, so a non-empty text gives at least one token; an empty or null one gives none.
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null || input.length() == 0) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		int runType = Token.LATIN;
		for (int i = 0; i < input.length(); i++) {
			char character = input.charAt(i);
			String pinyin = toPinyin(character);
			if (pinyin != null) {
				if (run.length() > 0) {
					tokens.add(new Token(runType, run.toString(), run.toString()));
					run.setLength(0);
				}
				tokens.add(new Token(Token.PINYIN, String.valueOf(character), pinyin));
				continue;
			}
			int type = character < 256 ? Token.LATIN : Token.UNKNOWN;
			if (run.length() > 0 && type != runType) {
				tokens.add(new Token(runType, run.toString(), run.toString()));
				run.setLength(0);
			}
			runType = type;
			run.append(character);
		}
		if (run.length() > 0) {
			tokens.add(new Token(runType, run.toString(), run.toString()));
		}
		return tokens;
	}

	/**
	 * The character's pinyin, or null if pinyin4j has none for it.
	 */
	private String toPinyin(char character) {
		if (character < 0x80) {
			return null;
		}
		String[] readings;
		try {
			readings = PinyinHelper.toHanyuPinyinStringArray(character, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
		if (readings == null || readings.length == 0 || readings[0] == null
				|| readings[0].length() == 0) {
			return null;
		}
		return readings[0];
	}

	public static class Token {
		/** Characters below U+0100 (letters, digits, spaces, punctuation), passed through. */
		public static final int LATIN = 1;
		/** One Chinese character; target is its pinyin. */
		public static final int PINYIN = 2;
		/** Other characters pinyin4j has no pinyin for, passed through. */
		public static final int UNKNOWN = 3;

		public int type;
		/** The characters of the input this token covers. */
		public String source;
		/** The pinyin of a PINYIN token, otherwise the same as source. */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}
}
