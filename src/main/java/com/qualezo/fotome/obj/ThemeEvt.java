/*
 * Immutable event carrying a command with its theme, tag data and list position.
 */
package com.qualezo.fotome.obj;

public class ThemeEvt {
    public final String command;
    public final Thema thema;
    public final Tags tags;
    public final int pos;

    public ThemeEvt(String command, Thema thema, Tags tags, int pos){
        this.command = command;
        this.thema = thema;
        this.tags = tags;
        this.pos = pos;
    }
}
