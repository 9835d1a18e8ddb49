/*
 * Builds a fixed lookup table that maps a pair of short codes (a first string such as "W", "Y",
 * "A", "H", "L", "M", "V", or the words "Advisory", "Warning", "Watch", and a second type code) to
 * a WarningStyle whose third and fourth ints are Android ARGB colors. The table is filled once, in
 * textual order, by the static initializer blocks when the class is first loaded. Callers read the
 * public map directly, and a separate default style sits outside it. No method exists, so nothing
 * here checks or transforms keys before lookup.
 */
package com.belronor.android.weather.utils.settings;

import android.graphics.Color;

import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.settings.helpers.WarningTypeSelector;

import java.util.HashMap;

/**
 * This is an auxiliary class which keeps warning style data:
 * background color, link text color, etc.
 */
public class WnWStyleHolder {

    /**
     * Must stay declared above the static blocks, because they call styles.put by simple name and
     * a forward reference would not compile. Lookups with a freshly built selector only hit when
     * WarningTypeSelector compares by value. "W" and "Warning" are different strings, so
     * ("W","SV") and ("Warning","SV") are two separate entries. A later put with an equal key
     * replaces the earlier one. A get on a pair not listed returns null. In every entry the last
     * argument is 2, and where the second flag is false the fourth value is 0. Color example:
     * 0x7FA9A9A9 has alpha 0x7F, so 127 of 255.
     */
    public static final HashMap<WarningTypeSelector, WarningStyle> styles = new HashMap<WarningTypeSelector, WarningStyle>();

    // Selector (significance, type) -> style (background color, link text color)
    static{styles.put(new WarningTypeSelector("W" , "AF")   , new WarningStyle(true, false, 0x7FA9A9A9, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "AF")   , new WarningStyle(true, true, 0x66696969, 0xFF696969, 2));}
    static{styles.put(new WarningTypeSelector("W" , "AQA")  , new WarningStyle(true, false, 0x7F808080, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "ARCF") , new WarningStyle(true, true, 0x33C0C0C0, 0xFFA160FF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "ARCF") , new WarningStyle(true, true, 0x7FA160FF, Color.WHITE,      2));}
    static{styles.put(new WarningTypeSelector("Y" , "AS")   , new WarningStyle(true, true, 0x66808080, 0XFF808080, 2));}
    static{styles.put(new WarningTypeSelector("A" , "AVAL") , new WarningStyle(true, true, 0x33FFBED2, 0XFFFFBED2, 2));}
    static{styles.put(new WarningTypeSelector("W" , "AVAL") , new WarningStyle(true, false, 0x7FFFBED2, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "AWW")  , new WarningStyle(true, false, 0x7FC0C0C0, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "BS")   , new WarningStyle(true, true, 0x33C0C0C0, 0XFFD6EFFF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "BS")   , new WarningStyle(true, false, 0x7FD6EFFF, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "BS")   , new WarningStyle(true, true, 0x33FFFFFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "BW")   , new WarningStyle(true, true, 0x33D8BFD8, 0XFFD8BFD8, 2));}
    static{styles.put(new WarningTypeSelector("A" , "BZ")   , new WarningStyle(true, true, 0x33FFFFFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("W" , "BZ")   , new WarningStyle(true, false, 0x7fffffff, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "CAE")  , new WarningStyle(true, false, 0x7FDEA823, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "CF")   , new WarningStyle(true, true, 0x665C9280, 0XFF5C9280, 2));}
    static{styles.put(new WarningTypeSelector("W" , "CF")   , new WarningStyle(true, false, 0x7F064108, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "CF")   , new WarningStyle(true, true, 0x662E5F41, 0XFF2E5F41, 2));}
    static{styles.put(new WarningTypeSelector("H" , "CONV") , new WarningStyle(true, false, 0x7FFF8900, 0, 2));}
    static{styles.put(new WarningTypeSelector("L" , "CONV") , new WarningStyle(true, false, 0x7FFF8900, 0, 2));}
    static{styles.put(new WarningTypeSelector("M" , "CONV") , new WarningStyle(true, false, 0xB2FF8900, 0, 2));}
    static{styles.put(new WarningTypeSelector("V" , "CONV") , new WarningStyle(true, false, 0x4CFF8900, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "DS")   , new WarningStyle(true, false, 0x7FFF7337, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "DU")   , new WarningStyle(true, true, 0x33BDB76B, 0XFFBDB76B, 2));}
    static{styles.put(new WarningTypeSelector("A" , "EC")   , new WarningStyle(true, true, 0x666F809B, 0XFF6F809B, 2));}
    static{styles.put(new WarningTypeSelector("W" , "EC")   , new WarningStyle(true, false, 0x7FB6BED1, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "EH")   , new WarningStyle(true, true, 0x33FFAF68, 0XFFFFAF68, 2));}
    static{styles.put(new WarningTypeSelector("W" , "EH")   , new WarningStyle(true, false, 0x7FFFAF68, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "EQW")  , new WarningStyle(true, false, 0x7F8B4513, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "EVI")  , new WarningStyle(true, false, 0x7F7FFF00, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "EW")   , new WarningStyle(true, false, 0x7FFF0A0A, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "FA")   , new WarningStyle(true, true, 0x3300C800, 0XFF00C800, 2));}
    static{styles.put(new WarningTypeSelector("W" , "FA")   , new WarningStyle(true, false, 0x7F00C800, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "FA")   , new WarningStyle(true, true, 0x3300C800, 0XFF00C800, 2));}
    static{styles.put(new WarningTypeSelector("A" , "FDRZ") , new WarningStyle(true, true, 0x33C0C0C0, 0XFF03C1C8, 2));}
    static{styles.put(new WarningTypeSelector("W" , "FDRZ") , new WarningStyle(true, false, 0x7F03C1C8, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "FF")   , new WarningStyle(true, true, 0x33006400, 0XFF006400, 2));}
    static{styles.put(new WarningTypeSelector("W" , "FF")   , new WarningStyle(true, false, 0x7F006400, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "FFRZ") , new WarningStyle(true, true, 0x33C0C0C0, 0XFF7D7FFF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "FFRZ") , new WarningStyle(true, false, 0x7F7D7FFF, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "FG")   , new WarningStyle(true, true, 0x33FF7337, 0XFFFF7337, 2));}
    static{styles.put(new WarningTypeSelector("A" , "FL")   , new WarningStyle(true, true, 0x33006400, 0XFF006400, 2));}
    static{styles.put(new WarningTypeSelector("W" , "FL")   , new WarningStyle(true, false, 0x7F00C800, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "FL")   , new WarningStyle(true, true, 0X66003100, 0XFF003100, 2));}
    static{styles.put(new WarningTypeSelector("A" , "FR")   , new WarningStyle(true, true, 0x33C0C0C0, 0XFF68C8FF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "FR")   , new WarningStyle(true, false, 0x7F68C8FF, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "FR")   , new WarningStyle(true, true, 0x3307FF22, 0XFF07FF22, 2));}
    static{styles.put(new WarningTypeSelector("W" , "FRW")  , new WarningStyle(true, false, 0x7FCE6F57, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "FW")   , new WarningStyle(true, true, 0x33FB4729, 0XFFFB4729, 2));}
    static{styles.put(new WarningTypeSelector("W" , "FW")   , new WarningStyle(true, false, 0x7FFB4729, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "FZ")   , new WarningStyle(true, true, 0x3307FF22, 0XFF07FF22, 2));}
    static{styles.put(new WarningTypeSelector("W" , "FZ")   , new WarningStyle(true, false, 0x7F07FF22, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "GL")   , new WarningStyle(true, true, 0x33FFC0CB, 0XFFFFC0CB, 2));}
    static{styles.put(new WarningTypeSelector("W" , "GL")   , new WarningStyle(true, false, 0x7FDDA0DD, 0, 2));}
    static{styles.put(new WarningTypeSelector("H" , "HAIL") , new WarningStyle(true, false, 0x7F49B6FF, 0, 2));}
    static{styles.put(new WarningTypeSelector("L" , "HAIL") , new WarningStyle(true, false, 0x7F49B6FF, 0, 2));}
    static{styles.put(new WarningTypeSelector("M" , "HAIL") , new WarningStyle(true, false, 0xB249B6FF, 0, 2));}
    static{styles.put(new WarningTypeSelector("V" , "HAIL") , new WarningStyle(true, false, 0x4C49B6FF, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "HF")   , new WarningStyle(true, true, 0x339931CC, 0XFF9931CC, 2));}
    static{styles.put(new WarningTypeSelector("W" , "HF")   , new WarningStyle(true, false, 0x7FCD5C5C, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "HI")   , new WarningStyle(true, true, 0x33FF00FF, 0XFFFF00FF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "HI")   , new WarningStyle(true, false, 0xFFDC143C, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "HMW")  , new WarningStyle(true, false, 0x7F4B0082, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "HS")   , new WarningStyle(true, false, 0x7fffffff, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "HT")   , new WarningStyle(true, true, 0x33FFAF68, 0XFFFFAF68, 2));}
    static{styles.put(new WarningTypeSelector("A" , "HTHM") , new WarningStyle(true, true, 0x66C0C0C0, 0xFFFF6F29, 2));}
    static{styles.put(new WarningTypeSelector("W" , "HTHM") , new WarningStyle(true, false, 0x7FFF6F29, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "HU")   , new WarningStyle(true, true, 0x33B2FFBB, 0XFFB2FFBB, 2));}
    static{styles.put(new WarningTypeSelector("W" , "HU")   , new WarningStyle(true, false, 0xFFB2FFBB, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "HW")   , new WarningStyle(true, true, 0x330000AF, 0XFF0000AF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "HW")   , new WarningStyle(true, false, 0x7F0000AF, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "HY")   , new WarningStyle(true, false, 0x7F90EE90, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "HY")   , new WarningStyle(true, true, 0x3300FF7F, 0XFF00FF7F, 2));}
    static{styles.put(new WarningTypeSelector("A" , "HZ")   , new WarningStyle(true, true, 0x33005AFF, 0XFF4169E1, 2));}
    static{styles.put(new WarningTypeSelector("W" , "HZ")   , new WarningStyle(true, false, 0x7F005AFF, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "IP")   , new WarningStyle(true, false, 0x7F98B8D4, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "IP")   , new WarningStyle(true, true, 0x3398B8D4, 0XFF98B8D4, 2));}
    static{styles.put(new WarningTypeSelector("W" , "IS")   , new WarningStyle(true, false, 0x7FFF79DA, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "LB")   , new WarningStyle(true, true, 0x33FFFFFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("A" , "LE")   , new WarningStyle(true, true, 0x33FFFFFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("W" , "LE")   , new WarningStyle(true, false, 0x7fffffff, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "LE")   , new WarningStyle(true, true, 0x33FFFFFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("W" , "LEW")  , new WarningStyle(true, false, 0x7FC0C0C0, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "LO")   , new WarningStyle(true, true, 0x33A52A2A, 0XFFA52A2A, 2));}
    static{styles.put(new WarningTypeSelector("A" , "LS")   , new WarningStyle(true, true, 0x665C9280, 0XFF5C9280, 2));}
    static{styles.put(new WarningTypeSelector("W" , "LS")   , new WarningStyle(true, false, 0x7F064108, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "LS")   , new WarningStyle(true, true, 0x662E5F41, 0XFF2E5F41, 2));}
    static{styles.put(new WarningTypeSelector("A" , "LSWI") , new WarningStyle(true, true, 0x33C0C0C0, 0XFFFF59A2, 2));}
    static{styles.put(new WarningTypeSelector("W" , "LSWI") , new WarningStyle(true, false, 0x7FFF59A2, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "LW")   , new WarningStyle(true, true, 0x33D9905F, 0XFFD9905F, 2));}
    static{styles.put(new WarningTypeSelector("W" , "MA")   , new WarningStyle(true, false, 0x7FFFEFD5, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "MF")   , new WarningStyle(true, true, 0x33FF7337, 0XFFFF7337, 2));}
    static{styles.put(new WarningTypeSelector("W" , "NUW")  , new WarningStyle(true, false, 0x7F4B0082, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "PUBS") , new WarningStyle(true, true, 0x33FFB6C1, 0XFFFFB6C1, 2));}
    static{styles.put(new WarningTypeSelector("W" , "PUBS") , new WarningStyle(true, true, 0x7FFFB6C1, 0XFFFFB6C1, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "PUBS") , new WarningStyle(true, true, 0x33FFB6C1, 0XFFFFB6C1, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "RB")   , new WarningStyle(true, true, 0x33D8BFD8, 0XFFD8BFD8, 2));}
    static{styles.put(new WarningTypeSelector("W" , "RHW")  , new WarningStyle(true, false, 0x7F4B0082, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "RNFL") , new WarningStyle(true, true, 0x33C0C0C0, 0XFF00DC4C, 2));}
    static{styles.put(new WarningTypeSelector("W" , "RNFL") , new WarningStyle(true, false, 0x7F00DC4C, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "SB")   , new WarningStyle(true, true, 0x33FFFFFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("Advisory" , "SC"), new WarningStyle(true, true, 0xE5FF7FFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("Warning"  , "SC"), new WarningStyle(true, true, 0xE5FF7FFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("Watch"    , "SC"), new WarningStyle(true, true, 0xE5FF7FFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "SC")   , new WarningStyle(true, true, 0x33D8BFD8, 0XFFD8BFD8, 2));}
    static{styles.put(new WarningTypeSelector("A" , "SE")   , new WarningStyle(true, true, 0x33483D8B, 0XFF483D8B, 2));}
    static{styles.put(new WarningTypeSelector("W" , "SE")   , new WarningStyle(true, false, 0x7FDDA0DD, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "SI")   , new WarningStyle(true, true, 0x33D8BFD8, 0XFFD8BFD8, 2));}
    static{styles.put(new WarningTypeSelector("A" , "SLWX") , new WarningStyle(true, true, 0x33C0C0C0, 0XFFC0C0C0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "SM")   , new WarningStyle(true, true, 0x665A4F49, 0XFF5A4F49, 2));}
    static{styles.put(new WarningTypeSelector("A" , "SN")   , new WarningStyle(true, true, 0x33C0C0C0, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("W" , "SN")   , new WarningStyle(true, false, 0x7fffffff, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "SN")   , new WarningStyle(true, true, 0x33FFFFFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("A" , "SNSQ") , new WarningStyle(true, true, 0x33C0C0C0, 0XFFEDE3FF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "SNSQ") , new WarningStyle(true, false, 0x7FEDE3FF, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "SPW")  , new WarningStyle(true, false, 0x7FFA8072, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "SPWX") , new WarningStyle(true, true, 0x33FFE4B5, 0XFFFFE4B5, 2));}
    static{styles.put(new WarningTypeSelector("A" , "SR")   , new WarningStyle(true, true, 0x7FEE82EE, 0XFFEE82EE, 2));}
    static{styles.put(new WarningTypeSelector("W" , "SR")   , new WarningStyle(true, false, 0x7F9400D3, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "SSRG") , new WarningStyle(true, true, 0x33C0C0C0, 0XFF59B9AD, 2));}
    static{styles.put(new WarningTypeSelector("W" , "SSRG") , new WarningStyle(true, false, 0x7F59B9AD, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "SU")   , new WarningStyle(true, false, 0x7F228B22, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "SU")   , new WarningStyle(true, true, 0x33FF7F50, 0XFFFF7F50, 2));}
    static{styles.put(new WarningTypeSelector("A" , "SV")   , new WarningStyle(true, true, 0x33FFFF00, 0XFFFFFF00, 2));}
    static{styles.put(new WarningTypeSelector("H" , "SV")   , new WarningStyle(true, false, 0x7FFFFF00, 0, 2));}
    static{styles.put(new WarningTypeSelector("L" , "SV")   , new WarningStyle(true, false, 0x7FFFFF00, 0, 2));}
    static{styles.put(new WarningTypeSelector("M" , "SV")   , new WarningStyle(true, false, 0xB2FFFF00, 0, 2));}
    static{styles.put(new WarningTypeSelector("V" , "SV")   , new WarningStyle(true, false, 0x4CFFFF00, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "SV")   , new WarningStyle(true, false, 0x7FFFFF00, 0, 2));}
    static{styles.put(new WarningTypeSelector("Warning"  , "SV"), new WarningStyle(true, true, 0xE5FF00FF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("Watch"    , "SV"), new WarningStyle(true, true, 0xE5FF00FF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("A" , "SVWI") , new WarningStyle(true, true, 0x33C0C0C0, 0XFFFFAFB0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "SVWI") , new WarningStyle(true, false, 0x7FFFAFB0, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "SVWX") , new WarningStyle(true, true, 0x3300FFFF, 0XFF00FFFF, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "SW")   , new WarningStyle(true, true, 0x33D8BFD8, 0XFFD8BFD8, 2));}
    static{styles.put(new WarningTypeSelector("A" , "TI")   , new WarningStyle(true, true, 0x33EF8080, 0XFFEF8080, 2));}
    static{styles.put(new WarningTypeSelector("W" , "TI")   , new WarningStyle(true, false, 0xFFB22222, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "TO")   , new WarningStyle(true, true, 0x7FFF0000, 0XFFFF0000, 2));}
    static{styles.put(new WarningTypeSelector("H" , "TO")   , new WarningStyle(true, false, 0x7FFF0000, 0, 2));}
    static{styles.put(new WarningTypeSelector("L" , "TO")   , new WarningStyle(true, false, 0xB2990000, 0, 2));}
    static{styles.put(new WarningTypeSelector("M" , "TO")   , new WarningStyle(true, false, 0x7FB20000, 0, 2));}
    static{styles.put(new WarningTypeSelector("V" , "TO")   , new WarningStyle(true, false, 0x7F990000, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "TO")   , new WarningStyle(true, false, 0x7FFF0000, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "TOE")  , new WarningStyle(true, false, 0x7FC0C0C0, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "TR")   , new WarningStyle(true, true, 0x7FEF8080, 0XFFEF8080, 2));}
    static{styles.put(new WarningTypeSelector("W" , "TR")   , new WarningStyle(true, false, 0x7FB22222, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "TS")   , new WarningStyle(true, true, 0x7FAB0579, 0XFFAB0579, 2));}
    static{styles.put(new WarningTypeSelector("W" , "TS")   , new WarningStyle(true, false, 0x7FA01E64, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "TS")   , new WarningStyle(true, true, 0x33C1318A, 0XFFC1318A, 2));}
    static{styles.put(new WarningTypeSelector("V" , "TSTM") , new WarningStyle(true, false, 0x99FF0C91, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "TY")   , new WarningStyle(true, true, 0X7Fff00ff, 0XFFff00ff, 2));}
    static{styles.put(new WarningTypeSelector("W" , "TY")   , new WarningStyle(true, false, 0x7FDC143C, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "UP")   , new WarningStyle(true, true, 0x66BC8F8F, 0XFFBC8F8F, 2));}
    static{styles.put(new WarningTypeSelector("W" , "UP")   , new WarningStyle(true, false, 0x7F00BFFF, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "UP")   , new WarningStyle(true, true, 0x3300BFFF, 0XFF00BFFF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "VOW")  , new WarningStyle(true, false, 0x7F314F4F, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "WC")   , new WarningStyle(true, true, 0x33FF79DA, 0XFFFF79DA, 2));}
    static{styles.put(new WarningTypeSelector("W" , "WC")   , new WarningStyle(true, false, 0x7FFF79DA, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "WC")   , new WarningStyle(true, true, 0x33FF79DA, 0XFFFF79DA, 2));}
    static{styles.put(new WarningTypeSelector("A" , "WI")   , new WarningStyle(true, true, 0x33C0C0C0, 0XFF7F6CFF, 2));}
    static{styles.put(new WarningTypeSelector("H" , "WI")   , new WarningStyle(true, false, 0x7FB385FF, 0, 2));}
    static{styles.put(new WarningTypeSelector("L" , "WI")   , new WarningStyle(true, false, 0x7F6B5099, 0, 2));}
    static{styles.put(new WarningTypeSelector("M" , "WI")   , new WarningStyle(true, false, 0xB28F6ACC, 0, 2));}
    static{styles.put(new WarningTypeSelector("V" , "WI")   , new WarningStyle(true, false, 0x4C483566, 0, 2));}
    static{styles.put(new WarningTypeSelector("W" , "WI")   , new WarningStyle(true, false, 0x7F7F6CFF, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "WI")   , new WarningStyle(true, true, 0x333142FF, 0XFF3142FF, 2));}
    static{styles.put(new WarningTypeSelector("A" , "WRWI") , new WarningStyle(true, true, 0x33C0C0C0, 0XFFE29FFF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "WRWI") , new WarningStyle(true, false, 0x7FE29FFF, 0, 2));}
    static{styles.put(new WarningTypeSelector("A" , "WS")   , new WarningStyle(true, true, 0x33FFFFFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("W" , "WS")   , new WarningStyle(true, false, 0x7fffffff, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "WW")   , new WarningStyle(true, true, 0x33FFFFFF, Color.WHITE, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "ZF")   , new WarningStyle(true, true, 0x33008080, 0XFF008080, 2));}
    static{styles.put(new WarningTypeSelector("A" , "ZR")   , new WarningStyle(true, true, 0x33C0C0C0, 0XFF04F5FF, 2));}
    static{styles.put(new WarningTypeSelector("W" , "ZR")   , new WarningStyle(true, false, 0x7F04F5FF, 0, 2));}
    static{styles.put(new WarningTypeSelector("Y" , "ZR")   , new WarningStyle(true, true, 0x3361B2FF, 0XFF61B2FF, 2));}

    /**
     * Kept outside the map, so styles.get never returns it; a caller must substitute it for a null
     * lookup itself. It uses the same argument order as the table: both flags true, a background
     * of 0x7FC0C0C0 (alpha 0x7F, about half opaque), the same value the ("W","AWW") and
     * ("W","LEW") entries use, with white link text and the trailing 2 that every entry shares.
     */
    public static final WarningStyle defaultStyle = new WarningStyle(true, true, 0x7FC0C0C0, Color.WHITE, 2);

}
