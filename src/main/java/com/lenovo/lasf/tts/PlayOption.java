/*
 * Holds the speaking options handed to the speech engine: a language type, a reading speed and a
 * pitch. getLibPath turns the language type into the engine's data-file paths. needReInitial tells
 * a caller whether switching to another option set needs a fresh start. The public constructors
 * always use both languages, with speed and pitch defaulting to 10.
 */
package com.lenovo.lasf.tts;

public class PlayOption {
	
    private final static String LIB_PATH_PREFIX = "hwtts/lib";
	
	public static final int LANGUAGE_TYPE_MANDARIN = 0;
	public static final int LANGUAGE_TYPE_ENGLISH = 1;
	public static final int LANGUAGE_TYPE_BOTH = 2;
	
	private int languageType = LANGUAGE_TYPE_BOTH;
	
	
	/**
	 * Returns a two-slot array with the Mandarin data file first and the English one second; a
	 * language that is not selected gets an empty string in its slot. For example, English only
	 * gives {"", "hwtts/lib/english/xiaoxu_Eng.dat"}.
	 */
	public String[] getLibPath(){
		String[] playLib = null;
		switch(languageType){
		case LANGUAGE_TYPE_MANDARIN:
			playLib = new String[]{LIB_PATH_PREFIX+"/mandarin/xiaoxu4.dat", ""};
			break;
		case LANGUAGE_TYPE_ENGLISH:
			playLib = new String[]{"", LIB_PATH_PREFIX+"/english/xiaoxu_Eng.dat"};
			break;
		case LANGUAGE_TYPE_BOTH:
			playLib = new String[]{LIB_PATH_PREFIX+"/mandarin/xiaoxu4.dat", LIB_PATH_PREFIX+"/english/xiaoxu_Eng.dat"};
			break;
		default:
			break;
		}
		return playLib;
	}
	
	
	private int readSpeed = 10;
	
	private int pitch = 10;
	
	private PlayOption(int languageType, int readSpeed, int pitch){
		this.languageType = languageType;
		this.readSpeed = readSpeed;
		this.pitch = pitch;
	}
	
	public PlayOption(int readSpeed, int pitch) {
		this(LANGUAGE_TYPE_BOTH, readSpeed, pitch);
	}
	
	public PlayOption(){
		this(10, 10);
	}
	
	public int getPitch() {
		return pitch;
	}

	public void setPitch(int pitch) {
		this.pitch = pitch;
	}
	
	public int getLanguageType(){
		return languageType;
	}
	
	public int getReadSpeed() {
		return readSpeed;
	}

	public void setReadSpeed(int readSpeed) {
		this.readSpeed = readSpeed;
	}
	
	/**
	 * Only the language type is compared, so options that differ in speed or pitch alone return
	 * false.
	 */
	public boolean needReInitial(PlayOption newPlayOption){
		if(languageType != newPlayOption.getLanguageType()){
			return true;
		}else{
			return false;
		}
	}
	
}
