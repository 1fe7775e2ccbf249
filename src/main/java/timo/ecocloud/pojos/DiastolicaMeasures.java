/*
 * Serializable bean holding three strings: value, sentense and measure. The no-argument
 * constructor plus its getter and setter pairs let it be created empty and filled field by field.
 * It can also travel through Java serialization.
 */
package timo.ecocloud.pojos;

import java.io.Serializable;

public class DiastolicaMeasures implements Serializable {

    private String value;
    private String sentense;
    private String measure;

    public DiastolicaMeasures() {
    }

    public DiastolicaMeasures(String value, String sentense, String measure) {
        this.value = value;
        this.sentense = sentense;
        this.measure = measure;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSentense() {
        return sentense;
    }

    public void setSentense(String sentense) {
        this.sentense = sentense;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }
}
