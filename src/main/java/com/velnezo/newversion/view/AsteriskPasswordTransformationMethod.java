/*
 * Masks password fields with '*' instead of the platform's dot by wrapping the field text in a
 * view that hides every character.
 */
package com.velnezo.newversion.view;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Password transformation that shows every character as '*'.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		// Wraps source rather than copying it, so the length is read from source on every call.
		return new AsteriskCharSequence(source);
	}

	private static class AsteriskCharSequence implements CharSequence {
		private final CharSequence source;

		AsteriskCharSequence(CharSequence source) {
			this.source = source;
		}

		@Override
		public char charAt(int index) {
			// Every index shows '*', whatever the real character is.
			return '*';
		}

		@Override
		public int length() {
			// Same length as the source, so cursor and selection positions still line up with the
			// real text.
			return source.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// A slice is also masked, so no part of the text shows through.
			return new AsteriskCharSequence(source.subSequence(start, end));
		}

		@Override
		public String toString() {
			// Builds a star per character, e.g. a 6-character source gives "******".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < length(); i++) {
				sb.append('*');
			}
			return sb.toString();
		}
	}
}
