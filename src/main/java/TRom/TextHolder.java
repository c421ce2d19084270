/*
 * Wraps one string, set by the constructor and read by no method.
 */
package TRom;

public class TextHolder {
    private String value;

    public TextHolder(String value){
        this.value=value;
    }
}
