package com.syvilio.oxbump.conditions;

/**
 * Template for turning a flag code into a value of type T; each subclass decides what every colour
 * maps to and what an unknown code gives.
 */
public abstract class FlagParser<T> {
    protected abstract T getBlue(int flagInt);

    protected abstract T getRedYellow(int flagInt);

    protected abstract T getGrey(int flagInt);

    protected abstract T getRed(int flagInt);

    /**
     * Takes a float, unlike the other methods; any int passed in widens to it.
     */
    protected abstract T getYellow(float flagInt);

    protected abstract T getGreen(int flagInt);

    protected abstract T getDefault();

    /**
     * Matching ignores case. flag must not be null, because it is lower-cased before the switch.
     */
    public T getFlagItem(String flag, int flagInt) {
        T result;
        switch (flag.toLowerCase()) {
            case "blue":
                result = getBlue(flagInt);
                break;
            case "ryl":
                result = getRedYellow(flagInt);
                break;
            case "grey":
            // "nop" is treated the same as grey.
            case "nop":
                result = getGrey(flagInt);
                break;
            case "red":
                result = getRed(flagInt);
                break;
            case "yellow":
            case "amber":
            case "yel":
                result = getYellow(flagInt);
                break;
            case "green":
            case "grn":
                result = getGreen(flagInt);
                break;
            default:
                result = getDefault();
                break;
        }
        return result;
    }


}
