/*
 * Holds one timing run as public fields annotated for JAXB XML binding. The constructor checks the
 * raw times and count, derives the elapsed time and the average per invocation, and fills the
 * human-readable fields with Timer's formatters. The fields are public and not final, so writing
 * to them later does not recompute the derived values.
 */
package com.beldetia.calculations.common;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public final class TimerStatistics {

    @XmlElement(required = true)
    public String name;

    @XmlElement(required = true)
    public long startTime; //in millisec

    @XmlElement(required = true)
    public long stopTime; //in millisec

    @XmlElement(required = true)
    public long elapsedTimeInMs;

    @XmlElement(required = true)
    public String humanReadableElapsedTime;

    @XmlElement(required = true)
    public long invocationCount;

    @XmlElement(required = true)
    public String humanReadableInvocationCount;

    @XmlElement(required = true)
    public double avgInvocationTimeInMs;

    @XmlElement(required = true)
    public String humanReadableAvgInvocationTime;

    public TimerStatistics(String name, long startTime, long stopTime, long invocationCount) {
        Preconditions.checkNotNull(name);
        // The constructor requires non-negative times, start no later than stop, and a count of
        // zero or more; equal start and stop times are allowed.
        if (startTime < 0) {
            throw new IllegalArgumentException("Invalid start time " + startTime);
        }
        if (stopTime < 0) {
            throw new IllegalArgumentException("Invalid stop time " + stopTime);
        }
        if (startTime > stopTime) {
            throw new IllegalArgumentException("Start time " + startTime + " is larger than stop time " + stopTime);
        }
        if (invocationCount < 0) {
            throw new IllegalArgumentException("Invalide invocation count " + invocationCount);
        }
        this.name = name;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.invocationCount = invocationCount;
        elapsedTimeInMs = stopTime - startTime;
        // A zero count makes the average equal to the whole elapsed time, which avoids a division
        // by zero; Timer.getStatistics never passes zero, but direct callers may.
        if (this.invocationCount == 0) {
            avgInvocationTimeInMs = elapsedTimeInMs;
        }
        else {
            // The division is done in floating point; for example, 3000 ms over 4 invocations
            // gives 750.0.
            avgInvocationTimeInMs = elapsedTimeInMs / (double) this.invocationCount;
        }

        // These strings use the same formatting as Timer.toString, so both show matching text.
        humanReadableAvgInvocationTime = Timer.toHumanReadableTimeUnit(avgInvocationTimeInMs);
        humanReadableElapsedTime = Timer.toHumanReadableTimeUnit(elapsedTimeInMs);
        humanReadableInvocationCount = Timer.toSiPrefixedString(invocationCount);
    }
}
