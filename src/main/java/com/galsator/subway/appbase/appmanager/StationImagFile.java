/*
 * Turns a company code and a line number into a short line key, builds prefixed name strings from
 * that key, and picks a hex color for each line. getLineName is the single lookup that the four
 * prefix builders call, so a line added to its tables shows up in all of them. getLineColor keeps
 * its own separate tables, so a new line needs an entry there as well. The class holds no state,
 * and its static methods can be called in any order.
 */
package com.galsator.subway.appbase.appmanager;

public class StationImagFile {
    /**
     * The result has three cases: a key for a known company and line, "default" for a known
     * company whose switch has no case for the line, and null when the company code matches none
     * of the branches. For example, (7000, 8) gives "bsfive", (7000, 5) gives "default" and (9999,
     * 1) gives null.
     */
    public static String getLineName(int companyAdcode, int lineNumber) {
        // Seeding with "default" means a line number that no case matches in a known company's
        // switch still returns a non-null key.
        String lineName = "default";
        if(companyAdcode ==  1000){
            switch (lineNumber) {
                case 1:   lineName = "one";        break;
                case 2:   lineName = "two";        break;
                case 3:   lineName = "three";        break;
                case 4:   lineName = "four";       break;
                case 5:   lineName = "five";        break;
                case 6:   lineName = "six";       break;
                case 7:   lineName = "seven";       break;
                case 8:   lineName = "eight";       break;
                case 9:   lineName = "nine";       break;
                case 22:   lineName = "i2";    break;//仁川2号线
                case 91:   lineName = "gtxa";       break;//GTX-A
                case 108:   lineName = "g";        break;
                case 104:   lineName = "j";        break;//京春线
                case 110:   lineName = "u";        break;
                case 112:   lineName = "k";        break;
                case 111:   lineName = "k2";       break;
                case 100:   lineName = "b";        break;
                case 109:   lineName = "d";        break;
                case 114:   lineName = "sh";       break;
                case 115:   lineName = "gimpo";     break;
                case 113:   lineName = "ui";        break;
                case 117:   lineName = "sl";    break;//首尔至郊河线
                case 200:   lineName = "i1";       break;//仁川1号线
                case 101:   lineName = "a";        break;
                case 102:   lineName = "m";         break;
                case 155:   lineName = "y";         break;
            }
        }else if(companyAdcode ==  7000){//釜山
            switch (lineNumber) {
                case 1:   lineName = "bsone";        break;
                case 2:   lineName = "bstwo";        break;
                case 3:   lineName = "bsthree";        break;
                case 4:   lineName = "bsfour";       break;
                case 8:   lineName = "bsfive";        break;
                case 9:   lineName = "bsk";        break;
            }
        }else if(companyAdcode ==  4000){//大邱
            switch (lineNumber) {
                case 1:   lineName = "dgone";        break;
                case 2:   lineName = "dgtwo";        break;
                case 3:   lineName = "dgthree";        break;
                case 48:   lineName = "dg48";        break;
            }
        }else if(companyAdcode ==  3000 || companyAdcode ==  5000){
            switch (lineNumber) {
                case 1:   lineName = "djone";        break;
            }
        }else{
            // unknown company: no line name
            lineName = null;
        }
        // Only the final else branch sets null, so callers can tell an unknown company apart from
        // an unknown line.
        return lineName;
    }

    //"station_here_" + lineName
    public static String getStationHere(int companyAdcode, int lineNumber){
        // A null key is returned as is, with no prefix. A "default" key is still prefixed, giving
        // for example "station_here_default".
        String lineName = getLineName(companyAdcode,lineNumber);
        if(lineName!=null)
        lineName =  "station_here_" + lineName;
        return lineName;
    }

    //"station_here2_" + lineName
    public static String getStationHere2(int companyAdcode, int lineNumber){
        // Follows the same null and "default" handling as getStationHere and differs only in the
        // prefix.
        String lineName = getLineName(companyAdcode,lineNumber);
        if(lineName!=null)
            lineName =  "station_here2_" + lineName;
        return lineName;
    }

    //"station_icon_" + lineName
    public static String getStationIconName(String text, int companyAdcode, int lineNumber){
        // The prefix and suffix are added only when the key is non-null, so an unknown company
        // returns null whatever text is passed.
        String lineName = getLineName(companyAdcode,lineNumber);
        if(lineName!=null){
            lineName =  "station_icon_" + lineName;
            // When text is non-null it is joined with an underscore, so ("on", 1000, 2) gives
            // "station_icon_two_on". A null text leaves "station_icon_two", and an empty text
            // leaves a trailing underscore.
            if(text!=null){
                lineName += "_" + text;
            }
        }

        return lineName;
    }

    //"station_subwayline_" + lineName
    public static String getStationSubwayLine(int companyAdcode, int lineNumber){
        // Builds on the same lookup, so an unknown company gives null and an unknown line gives
        // "station_subwayline_default".
        String lineName = getLineName(companyAdcode,lineNumber);
        if(lineName!=null)
            lineName =  "station_subwayline_" + lineName;
        return lineName;
    }

    public static String getLineColor(int companyAdcode, int lineNumber){
        // The color stays null until a case matches, so the check after the switches catches both
        // an unknown company and an unknown line.
        String lineColor = null;
        if(companyAdcode ==  1000){
            switch (lineNumber) {
                case 1:   lineColor = "#1e497c";        break;
                case 2:   lineColor = "#3cb44a";        break;
                case 3:   lineColor = "#fe7900";        break;
                case 4:   lineColor = "#37a4dc";       break;
                case 5:   lineColor = "#8936e0";        break;
                case 6:   lineColor = "#b56128";       break;
                case 7:   lineColor = "#6a7431";       break;
                case 8:   lineColor = "#e31f6e";       break;
                case 9:   lineColor = "#d0a536";       break;
                case 22:   lineColor = "#e77912";    break;//仁川2号线
                case 91:   lineColor = "#9A6292";       break;//GTX-A
                case 104:   lineColor =  "#40bfc0";     break;//京春线
                case 112:   lineColor = "#2683f2";        break;
                case 111:   lineColor = "#ffc100";       break;
                case 101:   lineColor = "#76b6e3";        break;
                case 109:   lineColor = "#ce3245";        break;
                case 108:   lineColor = "#00ad7a";        break;
                case 110:   lineColor = "#f78700";        break;
                case 155:   lineColor = "#6dae44";         break;
                case 200:   lineColor = "#7097ce";       break;//仁川1号线
                case 100:   lineColor = "#f5b400";        break;
                case 102:   lineColor = "#f58940";         break;
                case 117:   lineColor = "#6789CA";    break;//首尔至郊河线
                case 114:   lineColor = "#a9cc62";       break;
                case 115:   lineColor = "#a97e06";     break;
                case 113:   lineColor = "#98b600";        break;
            }
        }else  if(companyAdcode ==  7000){
            switch (lineNumber) {
                case 1:   lineColor = "#f7752d";        break;
                case 2:   lineColor = "#3cb44a";        break;
                case 3:   lineColor = "#cea43a";        break;
                case 4:   lineColor = "#187ce8";       break;
                case 8:   lineColor = "#3356b4";        break;
                case 9:   lineColor = "#924bdd";       break;
            }
        }else if(companyAdcode ==  4000){
            switch (lineNumber) {
                case 1:   lineColor = "#ce3245";        break;
                case 2:   lineColor = "#3cb44a";        break;
                case 3:   lineColor = "#f0a525";        break;
                case 48:   lineColor = "#0054A6";        break;
            }
        }else if(companyAdcode ==  3000 || companyAdcode ==  5000){
            switch (lineNumber) {
                case 1:   lineColor = "#3cb44a";        break;
            }
        }
        // Unlike the name lookup, this method never returns null: (1000, 50) and (9999, 1) both
        // fall back to "#999999".
        if(lineColor == null)
        return "#999999";
        return lineColor;
    }
}
