/*
 * Plain holder for one special word: its text, spelling, mp3, root and meaning.
 */
package com.evbedor.category.entity;

/**
 * 专有单词
 */
public class ADContentKetWord {
    public String word;
    public String spell;
    public String mp3;
    public String root;
    public String mean;
}
