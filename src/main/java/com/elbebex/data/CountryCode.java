package com.elbebex.data;

/**
 * A country's dialling code and name, from res/raw/countries_codes.
 */
public class CountryCode {
    private String code;
    private String name;

    public CountryCode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
