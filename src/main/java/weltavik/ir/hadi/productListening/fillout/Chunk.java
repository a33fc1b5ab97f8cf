/*
 * Holds one piece of a line: kind 1 is text and kind 2 is a blank, plus its layout weight.
 */
package weltavik.ir.hadi.productListening.fillout;

public final class Chunk {

    public Chunk() {
    }

    int kind;
    String text;
    int weight;

}
