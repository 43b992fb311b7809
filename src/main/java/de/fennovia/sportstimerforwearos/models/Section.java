/*
 * Holds one timed segment of a timer as a serializable value: a name, a duration, a headstart and
 * seven Boolean flags. Each constructor sets a chosen subset of fields and gives the rest fixed
 * defaults, headstart 0 and every flag false, so no flag starts out null unless a caller passes
 * null. The getters and setters then read or replace single fields without any checks.
 */
package de.fennovia.sportstimerforwearos.models;

import java.io.Serializable;

/**
 * Implementing Serializable lets a Section go through Java serialization, which works here because
 * every field type (String, long, Boolean) is itself serializable.
 */
public class Section implements Serializable {

    private String name;
    /**
     * Plain longs, so an unset duration or headstart reads as 0; no range check is applied, and
     * negative values are stored as given.
     */
    private long duration, headstart;
    /**
     * Boxed Boolean rather than boolean, so each flag can hold null; every constructor assigns all
     * seven, but arguments and setters store null as given, and a caller unboxing such a getter
     * result gets a NullPointerException.
     */
    private Boolean isBreak, isStoppable, countDown, autoStart, skipOvertime, playFinishSound, isInfinite;

    /**
     * Leaves name null and duration 0 until setName and setDuration are called.
     */
    public Section() {
        this.headstart = 0;
        this.isBreak = false;
        this.isStoppable = false;
        this.countDown = false;
        this.autoStart = false;
        this.skipOvertime = false;
        this.playFinishSound = false;
        this.isInfinite = false;
    }

    public Section(String name, long duration) {
        this.name = name;
        this.duration = duration;
        this.headstart = 0;
        this.isBreak = false;
        this.isStoppable = false;
        this.countDown = false;
        this.autoStart = false;
        this.skipOvertime = false;
        this.playFinishSound = false;
        this.isInfinite = false;
    }


    public Section(String name, long duration, Boolean isStoppable) {
        this.name = name;
        this.duration = duration;
        this.headstart = 0;
        this.isBreak = false;
        this.isStoppable = isStoppable;
        this.countDown = false;
        this.autoStart = false;
        this.skipOvertime = false;
        this.playFinishSound = false;
        this.isInfinite = false;
    }


    /**
     * Overloading chooses by the argument types: new Section("Run", 60, 5) widens 5 to long and
     * calls the (name, duration, headstart) constructor below, while new Section("Run", 60, 5,
     * true) lands here with headstart 5 and stoppable true.
     */
    public Section(String name, long duration, long headstart, Boolean isStoppable) {
        this.name = name;
        this.duration = duration;
        this.headstart = headstart;
        this.isBreak = false;
        this.isStoppable = isStoppable;
        this.countDown = false;
        this.autoStart = false;
        this.skipOvertime = false;
        this.playFinishSound = false;
        this.isInfinite = false;
    }

    public Section(String name, long duration, long headstart) {
        this.name = name;
        this.duration = duration;
        this.headstart = headstart;
        this.isBreak = false;
        this.isStoppable = false;
        this.countDown = false;
        this.autoStart = false;
        this.skipOvertime = false;
        this.playFinishSound = false;
        this.isInfinite = false;
    }

    /**
     * Arguments come as stoppable, then break; new Section("Rest", 30, false, true) builds a
     * non-stoppable break, and swapping the two values still compiles.
     */
    public Section(String name, long duration, Boolean isStoppable, Boolean isBreak) {
        this.name = name;
        this.duration = duration;
        this.headstart = 0;
        this.isBreak = isBreak;
        this.isStoppable = isStoppable;
        this.countDown = false;
        this.autoStart = false;
        this.skipOvertime = false;
        this.playFinishSound = false;
        this.isInfinite = false;
    }

    /**
     * The only constructor that takes every field; its arguments run headstart, stoppable, break,
     * then the remaining five flags, which is not the field declaration order.
     */
    public Section(String name, long duration, long headstart, Boolean isStoppable, Boolean isBreak, Boolean countDown, Boolean autoStart, Boolean skipOvertime, Boolean playFinishSound, Boolean isInfinite) {
        this.name = name;
        this.duration = duration;
        this.headstart = headstart;
        this.isBreak = isBreak;
        this.isStoppable = isStoppable;
        this.countDown = countDown;
        this.autoStart = autoStart;
        this.skipOvertime = skipOvertime;
        this.playFinishSound = playFinishSound;
        this.isInfinite = isInfinite;
    }


    // getters and setters
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getHeadstart() {
        return headstart;
    }

    public void setHeadstart(long headstart) {
        this.headstart = headstart;
    }

    public Boolean isStoppable() {
        return isStoppable;
    }

    public void setStoppable(Boolean stoppable) {
        isStoppable = stoppable;
    }

    public Boolean isBreak() {
        return isBreak;
    }

    public void setBreak(Boolean aBreak) {
        isBreak = aBreak;
    }

    public Boolean isCountDown() {
        return countDown;
    }

    public void setCountDown(Boolean countDown) {
        this.countDown = countDown;
    }

    public Boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(Boolean autoStart) {
        this.autoStart = autoStart;
    }

    public Boolean isSkipOvertime() {
        return skipOvertime;
    }

    public void setSkipOvertime(Boolean skipOvertime) {
        this.skipOvertime = skipOvertime;
    }

    public Boolean isPlayFinishSound() {
        return playFinishSound;
    }

    public void setPlayFinishSound(Boolean playFinishSound) {
        this.playFinishSound = playFinishSound;
    }

    public Boolean isInfinite() {
        return isInfinite;
    }

    public void setInfinite(Boolean infinite) {
        isInfinite = infinite;
    }
}
