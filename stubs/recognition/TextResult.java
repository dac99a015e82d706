// Stand-in for ML Kit's public Text result and its block (obfuscated name, unserved).
package recognition;

import app.encoding.TextBlock;

public final class TextResult {
    public static final class Block {
        public final String text;

        public Block(TextBlock block) {
            this.text = block.text;
        }
    }
}
