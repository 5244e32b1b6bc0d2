// Stand-in for LanguageManager: holds the client language code.
package net.minecraft;

public class class_1076 {
    private volatile String language = "en_us";

    public String method_4669() {
        return language;
    }

    public void setLanguage(String code) {
        this.language = code;
    }
}
