/*
 * Turns a flag code string into a value of type T. getFlagItem matches the code against fixed
 * codes and their aliases and calls the matching abstract hook, passing on the flag's position;
 * any other code goes to getDefault.
 */
package com.syvilio.oxbump.conditions;

public abstract class FlagParser<T> {
    protected abstract T getBlue(int flagIndex);

    protected abstract T getRedYellow(int flagIndex);

    protected abstract T getGrey(int flagIndex);

    protected abstract T getRed(int flagIndex);

    protected abstract T getYellow(int flagIndex);

    protected abstract T getGreen(int flagIndex);

    protected abstract T getDefault();

    public T getFlagItem(String flag, int flagIndex) {
        T result;
        // Matching is case-insensitive, so "GRN" and "Green" both reach getGreen. A null flag
        // throws NullPointerException here, and an empty or unknown code gets the default.
        switch (flag.toLowerCase()) {
            case "blue":
                result = getBlue(flagIndex);
                break;
            case "ryl":
                result = getRedYellow(flagIndex);
                break;
            case "grey":
            case "nop":
                result = getGrey(flagIndex);
                break;
            case "red":
                result = getRed(flagIndex);
                break;
            case "yellow":
            case "amber":
            case "yel":
                result = getYellow(flagIndex);
                break;
            case "green":
            case "grn":
                result = getGreen(flagIndex);
                break;
            default:
                result = getDefault();
                break;
        }
        return result;
    }


}
