package com.melbenex.rsa.th.external.honda;

import java.util.Hashtable;

/**
 * Code tables of the partner app's hand-over (see SelectorActivity): its "licensePlate" extra is
 * the plate followed by the province abbreviation, e.g. "1กข1234กท"; "bodyColor" is a colour code.
 */
public class ConstantsHondaLinkUtil {

    /**
     * A Thai plate at the start: an optional leading digit, one or two Thai consonants, an optional
     * space or dash, then one to four digits ("1กข1234", "กข-12").
     */
    public String getLicensePlatePattern() {
        return "^[0-9]?[\\u0E01-\\u0E2E]{1,2}[ -]?[0-9]{1,4}";
    }

    /**
     * Partner province abbreviation -> the app's province code (the official two-digit code used
     * in arr_province and province_<code>).
     */
    public Hashtable<String, String> getProvinces() {
        Hashtable<String, String> provinces = new Hashtable<String, String>();
        provinces.put("กทม", "10"); // Bangkok, long form
        provinces.put("กท", "10"); // Bangkok
        provinces.put("สป", "11"); // Samut Prakan
        provinces.put("นบ", "12"); // Nonthaburi
        provinces.put("ปท", "13"); // Pathum Thani
        provinces.put("อย", "14"); // Phra Nakhon Si Ayutthaya
        provinces.put("อท", "15"); // Ang Thong
        provinces.put("ลบ", "16"); // Lopburi
        provinces.put("สห", "17"); // Sing Buri
        provinces.put("ชน", "18"); // Chai Nat
        provinces.put("สบ", "19"); // Saraburi
        provinces.put("ชบ", "20"); // Chonburi
        provinces.put("รย", "21"); // Rayong
        provinces.put("จบ", "22"); // Chanthaburi
        provinces.put("ตร", "23"); // Trat
        provinces.put("ฉช", "24"); // Chachoengsao
        provinces.put("ปจ", "25"); // Prachinburi
        provinces.put("นย", "26"); // Nakhon Nayok
        provinces.put("สก", "27"); // Sa Kaeo
        provinces.put("นม", "30"); // Nakhon Ratchasima
        provinces.put("บร", "31"); // Buriram
        provinces.put("สร", "32"); // Surin
        provinces.put("ศก", "33"); // Sisaket
        provinces.put("อบ", "34"); // Ubon Ratchathani
        provinces.put("ยส", "35"); // Yasothon
        provinces.put("ชย", "36"); // Chaiyaphum
        provinces.put("อจ", "37"); // Amnat Charoen
        provinces.put("บก", "38"); // Bueng Kan
        provinces.put("นภ", "39"); // Nong Bua Lamphu
        provinces.put("ขก", "40"); // Khon Kaen
        provinces.put("อด", "41"); // Udon Thani
        provinces.put("ลย", "42"); // Loei
        provinces.put("นค", "43"); // Nong Khai
        provinces.put("มค", "44"); // Maha Sarakham
        provinces.put("รอ", "45"); // Roi Et
        provinces.put("กส", "46"); // Kalasin
        provinces.put("สน", "47"); // Sakon Nakhon
        provinces.put("นพ", "48"); // Nakhon Phanom
        provinces.put("มห", "49"); // Mukdahan
        provinces.put("ชม", "50"); // Chiang Mai
        provinces.put("ลพ", "51"); // Lamphun
        provinces.put("ลป", "52"); // Lampang
        provinces.put("อต", "53"); // Uttaradit
        provinces.put("พร", "54"); // Phrae
        provinces.put("นน", "55"); // Nan
        provinces.put("พย", "56"); // Phayao
        provinces.put("ชร", "57"); // Chiang Rai
        provinces.put("มส", "58"); // Mae Hong Son
        provinces.put("นว", "60"); // Nakhon Sawan
        provinces.put("อน", "61"); // Uthai Thani
        provinces.put("กพ", "62"); // Kamphaeng Phet
        provinces.put("ตก", "63"); // Tak
        provinces.put("สท", "64"); // Sukhothai
        provinces.put("พล", "65"); // Phitsanulok
        provinces.put("พจ", "66"); // Phichit
        provinces.put("พช", "67"); // Phetchabun
        provinces.put("รบ", "70"); // Ratchaburi
        provinces.put("กจ", "71"); // Kanchanaburi
        provinces.put("สพ", "72"); // Suphan Buri
        provinces.put("นฐ", "73"); // Nakhon Pathom
        provinces.put("สค", "74"); // Samut Sakhon
        provinces.put("สส", "75"); // Samut Songkhram
        provinces.put("พบ", "76"); // Phetchaburi
        provinces.put("ปข", "77"); // Prachuap Khiri Khan
        provinces.put("นศ", "80"); // Nakhon Si Thammarat
        provinces.put("กบ", "81"); // Krabi
        provinces.put("พง", "82"); // Phang Nga
        provinces.put("ภก", "83"); // Phuket
        provinces.put("สฎ", "84"); // Surat Thani
        provinces.put("รน", "85"); // Ranong
        provinces.put("ชพ", "86"); // Chumphon
        provinces.put("สข", "90"); // Songkhla
        provinces.put("สต", "91"); // Satun
        provinces.put("ตง", "92"); // Trang
        provinces.put("พท", "93"); // Phatthalung
        provinces.put("ปน", "94"); // Pattani
        provinces.put("ยล", "95"); // Yala
        provinces.put("นธ", "96"); // Narathiwat
        return provinces;
    }

    /**
     * Partner colour code (upper case) -> colour name.
     */
    public Hashtable<String, String> getColors() {
        Hashtable<String, String> colors = new Hashtable<String, String>();
        colors.put("WH", "White");
        colors.put("PW", "Pearl White");
        colors.put("BK", "Black");
        colors.put("PB", "Pearl Black");
        colors.put("SI", "Silver");
        colors.put("GY", "Grey");
        colors.put("RD", "Red");
        colors.put("BL", "Blue");
        colors.put("GN", "Green");
        colors.put("BR", "Brown");
        colors.put("BE", "Beige");
        colors.put("GD", "Gold");
        colors.put("YL", "Yellow");
        colors.put("OR", "Orange");
        return colors;
    }
}
