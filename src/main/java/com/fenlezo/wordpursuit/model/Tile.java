/*
 * Defines tile kinds, letter values and the tile objects placed on the board. Each Type carries
 * its behaviour flags, a letter multiplier, a word multiplier and a two-letter code. A reverse map
 * turns a code back into its Type, which is how level files and game definitions name tile kinds.
 * A Tile's effective point is the letter multiplier of its type times its base point. The base
 * point is the letter's value for usable types and 1 for all others.
 */
package com.fenlezo.wordpursuit.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tile implements Serializable {

    private static final long serialVersionUID = -8189277556586935041L;

    /**
     * Constructor arguments in order: usable, fixed, invincible, durable, letter multiplier, word
     * multiplier, code. For example, TRIPLER triples a word, SAPPHIRE quadruples a letter, and
     * DIAMOND is worth a flat 30 because its base point is 1.
     */
    public enum Type {
        REGULAR (true, false, false, false, 1, 1, "RE"),
        DOUBLER (true, false, false, false, 1, 2, "DO"),
        TRIPLER (true, false, false, false, 1, 3, "TR"),
        COIN    (true, false, false, false, 2, 1, "CO"),
        ADD     (true, false, false, false, 1, 1, "AD"),
        SAPPHIRE(true, false, false, false, 4, 1, "SA"),
        MINE    (true, false, false, false, 1, 1, "MI"),
        FIXED_REGULAR(true, true, false, false, 2, 1, "FR"),
        GRANITE (true, false, false, true, 2, 1, "GR"),
        FIXED_GRANITE (true, true, false, true, 3, 1, "FG"),  
        STEEL   (false, false, true, false, 2, 1, "ST"), 
        FIXED_STEEL(false, true, true, false, 2, 1, "FS"),
        DIAMOND (false, false, true, false, 30, 1, "DI"),
        RUBY    (false, false, false, false, 20, 1, "RU"),
        WOOD    (false, false, false, false, 10, 1, "WO"),
        FIXED_WOOD(false, true, false, false, 15, 1, "FW");

        boolean usable;    
        boolean fixed;     
        boolean invincible; 
        boolean durable;    
        int letterMultiplier; 
        int wordMultiplier;
        String code;

        Type(boolean usable, boolean fixed, boolean invincible, boolean durable, int letterMultiplier, int wordMultiplier, String code) {
            this.usable = usable;
            this.fixed = fixed;
            this.invincible = invincible;
            this.durable = durable;
            this.letterMultiplier = letterMultiplier;
            this.wordMultiplier = wordMultiplier;
            this.code = code;
        }
        
        public String getCode() {
            return code;
        }
    };

    /**
     * Keys are single uppercase letters. A usable tile built with any other letter string finds no
     * entry here.
     */
    public static Map<String, Integer> LETTER_POINTS = new TreeMap<String, Integer>();
    static {
        LETTER_POINTS.put("A", 2);
        LETTER_POINTS.put("B", 8);
        LETTER_POINTS.put("C", 6);
        LETTER_POINTS.put("D", 4);
        LETTER_POINTS.put("E", 2);
        LETTER_POINTS.put("F", 6);
        LETTER_POINTS.put("G", 6);
        LETTER_POINTS.put("H", 2);
        LETTER_POINTS.put("I", 2);
        LETTER_POINTS.put("J", 16);
        LETTER_POINTS.put("K", 10);
        LETTER_POINTS.put("L", 4);
        LETTER_POINTS.put("M", 6);
        LETTER_POINTS.put("N", 2);
        LETTER_POINTS.put("O", 2);
        LETTER_POINTS.put("P", 6);
        LETTER_POINTS.put("Q", 20);
        LETTER_POINTS.put("R", 2);
        LETTER_POINTS.put("S", 2);
        LETTER_POINTS.put("T", 2);
        LETTER_POINTS.put("U", 6);
        LETTER_POINTS.put("V", 10);
        LETTER_POINTS.put("W", 6);
        LETTER_POINTS.put("X", 16);
        LETTER_POINTS.put("Y", 6);
        LETTER_POINTS.put("Z", 20);
    }

    /**
     * Filled from every Type's code, so the codes must stay unique or a later type would overwrite
     * an earlier one. An unknown code returns null.
     */
    private static Map<String, Type> tileTypeMap = new HashMap<String, Type>();
    static {
        for (Type typ: Type.values()) {
            tileTypeMap.put(typ.code, typ);
        }
    }
    
    private Type type;
    private String letter; // only significant for usable types
    private int point;

    public Tile(Type type) {
        this.type = type;
        this.letter = "";
        this.point = 1;
    }

    /**
     * For usable types the letter must be a key in LETTER_POINTS, since otherwise the lookup
     * returns null and unboxing it throws NullPointerException.
     */
    public Tile(Type type, String letter) {
        this.type = type;
        this.letter = letter;

        if (type.usable)
            this.point = LETTER_POINTS.get(letter);
        else
            this.point = 1;
    }

    public Type getType() {
        return type;
    }

    public boolean isUsable() {
        return type.usable;
    }

    public boolean isFixed() {
        return type.fixed;
    }

    public boolean isDurable() {
        return type.durable;
    }

    public boolean isInvincible() {
        return type.invincible;
    }

    public int getWordMultiplier() {
        return type.wordMultiplier;
    }

    public String getLetter() {
        return letter;
    }

    public int getPoint() {
        return point;
    }

    /**
     * Example: SAPPHIRE with "Q" gives 4 * 20 = 80, while WOOD gives 10 * 1 = 10.
     */
    public int getEffectivePoint() {
        return type.letterMultiplier * point;
    }

    public boolean isBlank() {
        return this.letter == null || this.letter.equals("");
    }
    
    public static Type getTypeFromCode(String code) {
        return tileTypeMap.get(code);
    }
}
