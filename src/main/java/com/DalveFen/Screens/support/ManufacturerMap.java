package com.DalveFen.Screens.support;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Make of the vehicle by World Manufacturer Identifier (the first 3 characters of a VIN,
 * {@link VIN#getManufacturerCode()}).
 */
public class ManufacturerMap {

    /** WMI, make, WMI, make, ... */
    private static final String[] MANUFACTURER_CODES = {
            "1FA", "Ford", "1FB", "Ford", "1FC", "Ford", "1FD", "Ford", "1FM", "Ford",
            "1FT", "Ford", "1FU", "Freightliner", "1FV", "Freightliner", "1ZV", "Ford", "1G1", "Chevrolet",
            "1G2", "Pontiac", "1G3", "Oldsmobile", "1G4", "Buick", "1G6", "Cadillac", "1G8", "Saturn",
            "1GB", "Chevrolet", "1GC", "Chevrolet", "1GN", "Chevrolet", "1GD", "GMC", "1GK", "GMC",
            "1GT", "GMC", "1GY", "Cadillac", "1GM", "Pontiac", "1HG", "Honda", "1HD", "Harley-Davidson",
            "1HT", "International", "1J4", "Jeep", "1J8", "Jeep", "1C3", "Chrysler", "1C4", "Chrysler",
            "1C6", "Ram", "1B3", "Dodge", "1B7", "Dodge", "1D3", "Dodge", "1D4", "Dodge",
            "1D7", "Dodge", "1LN", "Lincoln", "1ME", "Mercury", "1M1", "Mack", "1M2", "Mack",
            "1N4", "Nissan", "1N6", "Nissan", "1NX", "Toyota", "1VW", "Volkswagen", "1XK", "Kenworth",
            "1XP", "Peterbilt", "1NP", "Peterbilt", "1YV", "Mazda", "19U", "Acura", "19X", "Honda",
            "2FA", "Ford", "2FM", "Ford", "2FT", "Ford", "2G1", "Chevrolet", "2G2", "Pontiac",
            "2G4", "Buick", "2GT", "GMC", "2HG", "Honda", "2HJ", "Honda", "2HK", "Honda",
            "2HM", "Hyundai", "2T1", "Toyota", "2T2", "Lexus", "2T3", "Toyota", "2A4", "Chrysler",
            "2C3", "Chrysler", "2C4", "Chrysler", "2C8", "Chrysler", "2B3", "Dodge", "2D3", "Dodge",
            "2D4", "Dodge", "2LM", "Lincoln", "2ME", "Mercury", "2S3", "Suzuki", "3FA", "Ford",
            "3FE", "Ford", "3G1", "Chevrolet", "3GC", "Chevrolet", "3GN", "Chevrolet", "3GT", "GMC",
            "3HG", "Honda", "3N1", "Nissan", "3N6", "Nissan", "3VW", "Volkswagen", "3D7", "Dodge",
            "3C4", "Chrysler", "3C6", "Ram", "3MZ", "Mazda", "3TM", "Toyota", "3KP", "Kia",
            "3LN", "Lincoln", "4T1", "Toyota", "4T3", "Toyota", "4T4", "Toyota", "4TA", "Toyota",
            "4S3", "Subaru", "4S4", "Subaru", "4US", "BMW", "4JG", "Mercedes-Benz", "4F2", "Mazda",
            "4M2", "Mercury", "4A3", "Mitsubishi", "4A4", "Mitsubishi", "4V4", "Volvo", "5YJ", "Tesla",
            "5UX", "BMW", "5UM", "BMW", "5YM", "BMW", "5N1", "Nissan", "5NP", "Hyundai",
            "5NM", "Hyundai", "5XX", "Kia", "5XY", "Kia", "5FN", "Honda", "5J6", "Honda",
            "5J8", "Acura", "5TB", "Toyota", "5TD", "Toyota", "5TF", "Toyota", "5LM", "Lincoln",
            "5GA", "Buick", "5GZ", "Saturn", "JA3", "Mitsubishi", "JA4", "Mitsubishi", "JMB", "Mitsubishi",
            "JF1", "Subaru", "JF2", "Subaru", "JHM", "Honda", "JHL", "Honda", "JH4", "Acura",
            "JM1", "Mazda", "JM3", "Mazda", "JMZ", "Mazda", "JN1", "Nissan", "JN8", "Nissan",
            "JNK", "Infiniti", "JS1", "Suzuki", "JS2", "Suzuki", "JS3", "Suzuki", "JT2", "Toyota",
            "JT3", "Toyota", "JT4", "Toyota", "JTD", "Toyota", "JTE", "Toyota", "JTK", "Toyota",
            "JTL", "Toyota", "JTM", "Toyota", "JTN", "Toyota", "JTH", "Lexus", "JTJ", "Lexus",
            "JYA", "Yamaha", "JKA", "Kawasaki", "JAA", "Isuzu", "JAL", "Isuzu", "KMH", "Hyundai",
            "KM8", "Hyundai", "KMF", "Hyundai", "KMT", "Genesis", "KNA", "Kia", "KNC", "Kia",
            "KND", "Kia", "KNM", "Renault Samsung", "KL1", "Chevrolet", "KPT", "SsangYong", "WBA", "BMW",
            "WBS", "BMW", "WBY", "BMW", "WDB", "Mercedes-Benz", "WDC", "Mercedes-Benz", "WDD", "Mercedes-Benz",
            "WDF", "Mercedes-Benz", "W1K", "Mercedes-Benz", "W1N", "Mercedes-Benz", "W1V", "Mercedes-Benz", "WMW", "MINI",
            "WP0", "Porsche", "WP1", "Porsche", "WVW", "Volkswagen", "WV1", "Volkswagen", "WV2", "Volkswagen",
            "WVG", "Volkswagen", "WAU", "Audi", "WA1", "Audi", "WUA", "Audi", "W0L", "Opel",
            "W0V", "Opel", "WF0", "Ford", "WME", "smart", "WMA", "MAN", "SAJ", "Jaguar",
            "SAD", "Jaguar", "SAL", "Land Rover", "SAR", "Rover", "SCC", "Lotus", "SCF", "Aston Martin",
            "SCB", "Bentley", "SCA", "Rolls-Royce", "SHH", "Honda", "SHS", "Honda", "SB1", "Toyota",
            "SJN", "Nissan", "SFA", "Ford", "SMT", "Triumph", "VF1", "Renault", "VF3", "Peugeot",
            "VF7", "Citroen", "VR1", "DS", "VNK", "Toyota", "VF6", "Renault Trucks", "VSS", "SEAT",
            "VS6", "Ford", "VSK", "Nissan", "VWV", "Volkswagen", "ZFA", "Fiat", "ZFF", "Ferrari",
            "ZAR", "Alfa Romeo", "ZHW", "Lamborghini", "ZAM", "Maserati", "ZLA", "Lancia", "ZDM", "Ducati",
            "ZCF", "Iveco", "YV1", "Volvo", "YV4", "Volvo", "YV2", "Volvo Trucks", "YS3", "Saab",
            "YS2", "Scania", "TMB", "Skoda", "TMA", "Hyundai", "TRU", "Audi", "TSM", "Suzuki",
            "XLR", "DAF", "XTA", "Lada", "LSV", "Volkswagen", "LFV", "Volkswagen", "LVS", "Ford",
            "LRW", "Tesla", "LYV", "Volvo", "LBV", "BMW", "LE4", "Mercedes-Benz", "LHG", "Honda",
            "9BW", "Volkswagen", "9BG", "Chevrolet", "9BD", "Fiat", "6G1", "Holden", "6FP", "Ford",
            "6T1", "Toyota", "6MM", "Mitsubishi", "MA1", "Mahindra", "MAT", "Tata", "MAL", "Hyundai",
            "MA3", "Suzuki", "MBH", "Suzuki", "MAJ", "Ford", "AAV", "Volkswagen", "AFA", "Ford",
            "NM0", "Ford", "NMT", "Toyota",
    };

    private static Map<String, String> defaultMap;

    /**
     * The WMI to make map; null for an unknown WMI.
     */
    public static Map<String, String> getDefault() {
        if (defaultMap == null) {
            Map<String, String> map = new HashMap<>();
            for (int i = 0; i < MANUFACTURER_CODES.length; i += 2) {
                map.put(MANUFACTURER_CODES[i], MANUFACTURER_CODES[i + 1]);
            }
            defaultMap = Collections.unmodifiableMap(map);
        }
        return defaultMap;
    }
}
