/*
 * Decides when a run of petrol readings has settled. A reading counts as stable when RPM is 2300
 * to 2700, CO and HC are within the constructor's limits, and lambda is 0.97 to 1.03. Each stable
 * reading adds one to stableCount and any other resets it to zero. Values are parsed from strings,
 * so a non-numeric one throws.
 */
package com.jalvovex.remote;

class ReadingStabilizer {
    public int stableCount;
    private boolean frozen;
    private float maxCo;
    private float maxHc;
    private PetrolResult frozenReadings;

    ReadingStabilizer(float maxCo, int maxHc) {
        this.maxCo = maxCo;
        this.maxHc = maxHc;
        frozen = false;
        frozenReadings = null;
        stableCount = 0;
    }

    private void updateStability(PetrolResult values) {
        int rpm = Integer.parseInt(values.getValue(LiveField.RPM));
        float co = Float.parseFloat(values.getValue(LiveField.CO));
        int hc = Integer.parseInt(values.getValue(LiveField.HC));
        float lambda = Float.parseFloat(values.getValue(LiveField.LAMBDA));
        stableCount = (rpm <= 2700 && rpm >= 2300 &&
                co <= maxCo && hc <= maxHc && lambda >= 0.97 && lambda <= 1.03) ? stableCount + 1 : 0;
    }

    PetrolResult getFrozenReadings() {
        if (!this.isFrozen()) {
            throw new IllegalStateException("No values are frozen");
        }
        return frozenReadings;
    }

    void addReadings(PetrolResult values) {
        updateStability(values);
        // Three stable readings in a row give counts of 1, 2 and 3, and the third one is frozen.
        // Each later stable reading replaces the frozen values, while an unstable one resets the
        // count but leaves frozen set.
        if (stableCount >= 3) {
            frozen = true;
            frozenReadings = values;
        }
    }

    boolean isFrozen() {
        return frozen;
    }
}
