/*
 * Provides the cabinet color catalog (group labels plus name and hex samples) and helpers that
 * validate and format hex color codes. normalizeHex is the shared gate: describe calls it to
 * reject a bad hex before building a short color label capped at 80 characters, while rgb builds
 * the same uppercase "#RRGGBB" form from numeric channels.
 */
package com.example.asankabinet.cabinetai;

import java.util.Locale;

public final class CabinetColorPalette {
    /**
     * Group labels; position in this array is the group id that SAMPLES refers to.
     */
    public static final String[] GROUPS = {"سفید و خنثی","سبز و آبی","رنگ‌های گرم و خاص","طرح چوب","سنگ و صفحه","نمونه‌های ترکیبی"};
    /**
     * Each row is {group id as a decimal string, display name, hex}; the ids used here run from
     * "0" to "5", matching the six GROUPS entries.
     */
    public static final String[][] SAMPLES = {{"0","سفید خالص","#FFFFFF"},{"0","سفید مات","#F5F4EF"},{"0","سفید یخی","#F2F7FA"},{"0","استخوانی","#F1E9D9"},{"0","شیری","#FFF3DD"},{"0","کرم روشن","#E8DCC9"},{"0","کرم مات","#E2D5BD"},{"0","بژ","#CDB99E"},{"0","شنی","#C5AA83"},{"0","گریژ","#AAA399"},{"0","طوسی روشن","#D5D7D9"},{"0","طوسی مات","#9BA0A5"},{"0","طوسی دودی","#65696E"},{"0","ذغالی","#393E43"},{"0","مشکی","#191919"},{"1","سبز زیتونی","#7C8868"},{"1","سبز مریم گلی","#A5B19A"},{"1","سبز پسته‌ای","#BBCB9A"},{"1","سبز نعنایی","#B4D8CB"},{"1","سبز جنگلی","#304D3B"},{"1","سبز زمردی","#17694D"},{"1","سبز یشمی","#32675D"},{"1","فیروزه‌ای","#459C9E"},{"1","آبی آسمانی","#A8C9E0"},{"1","آبی خاکستری","#758B9D"},{"1","آبی نفتی","#23495A"},{"1","آبی سرمه‌ای","#23334C"},{"2","زرد خردلی","#BE9637"},{"2","زرد کره‌ای","#F2DA94"},{"2","هلویی","#EBC1A7"},{"2","گلبهی","#D99B91"},{"2","صورتی چرک","#B98C91"},{"2","آجری","#AD6047"},{"2","تراکوتا","#BC7357"},{"2","قرمز شرابی","#783A46"},{"2","بنفش یاسی","#B6A7C6"},{"2","بادمجانی","#594259"},{"2","کاراملی","#B58150"},{"2","قهوه‌ای شکلاتی","#594036"},{"3","بلوط روشن","#CAA477"},{"3","بلوط طبیعی","#B89162"},{"3","بلوط دودی","#776650"},{"3","گردویی","#76503B"},{"3","گردویی تیره","#523728"},{"3","راش","#D5AC86"},{"3","افرا","#E4C9A0"},{"3","زبان گنجشک","#CFBA96"},{"3","چوب کاج","#DBB577"},{"3","تیک","#9D6A3D"},{"3","ماهاگونی","#754438"},{"3","ونگه","#42312A"},{"4","سنگ سفید رگه طوسی","#E8E7E2"},{"4","سنگ کرم","#D7C5AD"},{"4","سنگ مشکی","#292929"},{"4","سنگ طوسی","#8A8D8E"},{"4","سنگ سبز","#53685C"},{"4","تراورتن روشن","#D9C8AF"},{"4","بتن روشن","#B6B4AE"},{"4","کورین سفید","#F7F6F2"},{"4","کوارتز بژ","#D2C2AB"},{"4","استیل برس‌خورده","#A5A9AB"},{"5","هایگلاس سفید","#FFFFFF"},{"5","هایگلاس طوسی","#B6B9BE"},{"5","ممبران کرم","#E8D8C2"},{"5","ممبران سفید","#F3EFE6"},{"5","MDF مشکی مات","#202020"},{"5","طلایی شامپاینی","#C6AB80"}};
    private CabinetColorPalette(){}
    /**
     * Trims, drops one leading '#', then demands exactly six hex digits, so " #a1b2c3 " gives
     * "#A1B2C3" while three-digit shorthand or "##a1b2c3" gives null; Locale.ROOT keeps
     * upper-casing independent of the device locale.
     */
    public static String normalizeHex(String hex){ if(hex==null)return null; String c=hex.trim(); if(c.startsWith("#"))c=c.substring(1); return c.matches("[0-9a-fA-F]{6}")?"#"+c.toUpperCase(Locale.ROOT):null; }
    /**
     * Out-of-range channels throw instead of being clamped; %02X zero-pads each channel, so
     * rgb(10,200,255) gives "#0AC8FF".
     */
    public static String rgb(int r,int g,int b){ if(r<0||r>255||g<0||g>255||b<0||b>255) throw new IllegalArgumentException("RGB"); return String.format(Locale.ROOT,"#%02X%02X%02X",r,g,b); }
    /**
     * Throws when the hex fails normalizeHex, substitutes a default label for a null or blank
     * name, and adds the target after a Persian comma only when it is non-blank; the 80-character
     * cap is checked on the finished text.
     */
    public static String describe(String name,String hex,String target){ String h=normalizeHex(hex); if(h==null) throw new IllegalArgumentException("HEX"); String n=name==null?"":name.trim(); String t=target==null?"":target.trim(); String text=(n.isEmpty()?"رنگ سفارشی":n)+" "+h+(t.isEmpty()?"":"، "+t); if(text.length()>80) throw new IllegalArgumentException("length"); return text; }
}
