/*
 * Turns text into one array of alternating on and off periods for a light. encodeChar maps one
 * character to its pattern, ignoring letter case. Digits use their own table, a few extra letters
 * and punctuation get new arrays on each call, and anything else gets UNKNOWN_PATTERN. encode
 * sizes the output in a first pass and fills it in a second pass with the same branching, so the
 * two passes must stay in step.
 */
package com.obmefen;

class MorseCode {
    private static final long[][] LETTER_PATTERNS = new long[][]{{150L, 151L, 450L}, {450L, 151L, 150L, 151L, 150L, 151L, 150L}, {450L, 151L, 150L, 151L, 450L, 151L, 150L}, {450L, 151L, 150L, 151L, 150L}, {150L}, {150L, 151L, 150L, 151L, 450L, 151L, 150L}, {450L, 151L, 450L, 151L, 150L}, {150L, 151L, 150L, 151L, 150L, 151L, 150L}, {150L, 151L, 150L}, {150L, 151L, 450L, 151L, 450L, 151L, 450L}, {450L, 151L, 150L, 151L, 450L}, {150L, 151L, 450L, 151L, 150L, 151L, 150L}, {450L, 151L, 450L}, {450L, 151L, 150L}, {450L, 151L, 450L, 151L, 450L}, {150L, 151L, 450L, 151L, 450L, 151L, 150L}, {450L, 151L, 450L, 151L, 150L, 151L, 450L}, {150L, 151L, 450L, 151L, 150L}, {150L, 151L, 150L, 151L, 150L}, {450L}, {150L, 151L, 150L, 151L, 450L}, {150L, 151L, 150L, 151L, 150L, 151L, 450L}, {150L, 151L, 450L, 151L, 450L}, {450L, 151L, 150L, 151L, 150L, 151L, 450L}, {450L, 151L, 150L, 151L, 450L, 151L, 450L}, {450L, 151L, 450L, 151L, 150L, 151L, 150L}};
    private static final long[][] DIGIT_PATTERNS = new long[][]{{450L, 151L, 450L, 151L, 450L, 151L, 450L, 151L, 450L}, {150L, 151L, 450L, 151L, 450L, 151L, 450L, 151L, 450L}, {150L, 151L, 150L, 151L, 450L, 151L, 450L, 151L, 450L}, {150L, 151L, 150L, 151L, 150L, 151L, 450L, 151L, 450L}, {150L, 151L, 150L, 151L, 150L, 151L, 150L, 151L, 450L}, {150L, 151L, 150L, 151L, 150L, 151L, 150L, 151L, 150L}, {450L, 151L, 150L, 151L, 150L, 151L, 150L, 151L, 150L}, {450L, 151L, 450L, 151L, 150L, 151L, 150L, 151L, 150L}, {450L, 151L, 450L, 151L, 450L, 151L, 150L, 151L, 150L}, {450L, 151L, 450L, 151L, 450L, 151L, 450L, 151L, 150L}};
    /**
     * Any character without a mapping gives a single off period between two empty on periods, so
     * unmapped input adds a pause and no flash.
     */
    private static final long[] UNKNOWN_PATTERN = new long[]{0L, 151L, 0L};

    MorseCode() {
    }

    /**
     * Letters, digits and unknown characters return the shared table arrays, so callers must copy,
     * not modify; encode copies with System.arraycopy.
     */
    static long[] encodeChar(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            return LETTER_PATTERNS[ch - 'A'];
        } else if (ch >= 'a' && ch <= 'z') {
            return LETTER_PATTERNS[ch - 'a'];
        } else if (ch >= '0' && ch <= '9') {
            return DIGIT_PATTERNS[ch - '0'];
        } else if (ch != 'å' && ch != 'Å') {
            if (ch != 'ä' && ch != 'Ä') {
                if (ch != 'ö' && ch != 'Ö') {
                    if (ch == '?') {
                        return new long[]{150L, 151L, 150L, 151L, 450L, 151L, 450L, 151L, 150L, 151L, 150L};
                    } else if (ch == '!') {
                        return new long[]{150L, 151L, 150L, 151L, 450L, 151L, 450L, 151L, 150L};
                    } else {
                        return ch == '/' ? new long[]{450L, 151L, 150L, 151L, 150L, 151L, 450L, 151L, 150L} : UNKNOWN_PATTERN;
                    }
                } else {
                    return new long[]{450L, 151L, 450L, 151L, 450L, 151L, 150L};
                }
            } else {
                return new long[]{150L, 151L, 450L, 151L, 150L, 151L, 450L};
            }
        } else {
            return new long[]{150L, 151L, 450L, 151L, 450L, 151L, 150L, 151L, 450L};
        }
    }

    static long[] encode(String input) {
        int length = input.length();
        // Starts at 1 for the leading zero at output[0].
        int characterCount = 1;
        boolean breaking = true;

        char character;
        long[] characters;
        int i;
        for(i = 0; i < length; ++i) {
            character = input.charAt(i);
            if (Character.isWhitespace(character)) {
                // A run of whitespace counts as one gap, and only after a character; leading
                // whitespace adds nothing.
                if (!breaking) {
                    ++characterCount;
                    breaking = true;
                }
            } else {
                if (!breaking) {
                    ++characterCount;
                }

                characters = encodeChar(character);
                characterCount += characters.length;
                breaking = false;
            }
        }

        // One slot past the counted ones, left 0. For "# #": 1 + 3 + 1 gap + 3 + 1 = 9, filled as
        // 0, 0, 151, 0, 1050, 0, 151, 0, 0. An empty string gives {0, 0}.
        ++characterCount;
        long[] output = new long[characterCount];
        // Every pattern has odd length, so with this leading 0 each character starts on an odd
        // index and every 451 or 1050 lands on an even one, keeping on and off alternating.
        output[0] = 0L;
        i = 1;
        breaking = true;

        for(int i1 = 0; i1 < length; ++i1) {
            character = input.charAt(i1);
            if (Character.isWhitespace(character)) {
                if (!breaking) {
                    output[i] = 1050L;
                    ++i;
                    breaking = true;
                }
            } else {
                if (!breaking) {
                    output[i] = 451L;
                    ++i;
                }

                characters = encodeChar(character);
                System.arraycopy(characters, 0, output, i, characters.length);
                i += characters.length;
                breaking = false;
            }
        }

        return output;
    }
}
