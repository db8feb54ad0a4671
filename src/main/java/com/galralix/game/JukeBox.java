/*
 * Plays one music track at a time through libGDX Music, with volume taken from the musicVolume
 * preference as a percentage. A track requested while another is playing is queued in nextTrack.
 * update, fed elapsed seconds, then fades the current track out step by step and switches once the
 * volume would fall below zero. Track ids are the int constants, and 0 means none.
 */
package com.galralix.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class JukeBox {

	public static final int STYLE_EPIC = 1;
	public static final int STYLE_GWT_LIMITED_MUSIC = 2;
	
	/**
	 * Zero means nothing queued; play sets this equal to currentTrack, which tells update there is
	 * nothing to fade to.
	 */
	private int nextTrack = 0;
	private int currentTrack = 0;
	private Music music;

	private int volume;
	private float timePassed;
	
	/**
	 * A stored volume of 0 drops the request entirely. Otherwise the track starts at once if
	 * nothing has played yet, or is queued for update to fade in.
	 */
	public void enqueue( int track ) {
		volume = Gdx.app.getPreferences( "WarMage Preferences" ).getInteger( "musicVolume" );
		if ( volume != 0 ) {
			if ( currentTrack == 0 ) {
				play( track );
			} else {
				nextTrack = track;
			}
		}
	}
	
	/**
	 * Stops and disposes the previous Music before loading the new one, so only one track holds
	 * audio resources.
	 */
	private void play( int trackId ) {
		volume = Gdx.app.getPreferences( "WarMage Preferences" ).getInteger( "musicVolume" );
		if ( music != null ) {
			music.stop();
			music.dispose();
		}
		
		
		switch ( trackId ) {
		case FOXIE_EPIC: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/FoxieEpic.OGG")); 
		
				music.setLooping( false );
				break;
		case GRAN_BATALLA: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/Gran Batalla.mp3")); 
				music.setLooping( false );
				break;
		case LOOMING_BATTLE: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/TheLoomingBattle.OGG")); 
				music.setLooping( false );
				break;
		case PROLOGUE: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/prologue.mp3")); 
				music.setLooping( false );
				break;
		case CROWNING: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/the_kings_crowning_v1.mp3")); 
				music.setLooping( false );
				break;
		case SOLILOQUY: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/Soliloquy.mp3")); 
				music.setLooping( false );
				break;
		case THE_LAST_ENCOUNTER: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/Matthew_Pablo_The_Last_Encounter_original.mp3")); 
				music.setLooping( false );
				break;
		case VICTORY_FANFARE: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/Lively Meadow Victory Fanfare.mp3")); 
				 music.setLooping( false );
				 break;
		case DREAM_RAID_III: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/Dream Raid Part III.mp3")); 
				 music.setLooping( false );
				 break;
		case THE_FALL_OF_ARCANA: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/The Fall of Arcana.mp3")); 
				 music.setLooping( false );
				 break;
		case THE_BARDS_TALE: music = Gdx.audio.newMusic(Gdx.files.internal("data/music/the_bards_tale.mp3")); 
				 music.setLooping( false );
				 break;
		default:
				 break;
		}
		// The preference is a percentage; for example, 40 becomes 0.4.
		music.setVolume( (float) volume / 100 );
		music.play();
		currentTrack = trackId;
		nextTrack = trackId;
	}
	
	public boolean isFinished() {
		return !music.isPlaying();
	}

	public void update( float elapsedTime) {
		if ( nextTrack != 0 && currentTrack != nextTrack ) { //another track is queued, fade out the current one first
			
			timePassed += elapsedTime;
			
			// Every half second the volume drops by 0.1. From full volume that is about ten steps,
			// or roughly five seconds, before the queued track starts.
			if ( timePassed > 0.5f ) {
				if ( music != null ) {
					float currentVolume = music.getVolume();
					currentVolume -= 0.1f;
					if ( currentVolume < 0 ) {
						play( nextTrack );
					} else {
						music.setVolume( currentVolume );
					}
				}
				
				timePassed = 0;
			}
			
		}
	}

	/**
	 * A volume of 0 stops the current track. Any other value plays it at the new level, and if
	 * nothing is loaded yet it starts an epic track.
	 */
	public void setVolume( int volume ) {
		float volFloat = (float) volume / 100;
        if ( music != null ) {
        	music.setVolume( volFloat );
	    	music.play();
	    	if ( volume == 0 ) {
	    		music.stop();
	    	}
		} else if ( volume != 0 ) {
			setPlaySomething( STYLE_EPIC );
		}
	}
	
	/**
	 * Leaves a track from the epic list alone while it is still playing. Otherwise it picks a
	 * track for the style: a dice roll of 1 to 6 chooses among the six epic tracks, and the
	 * limited style always picks THE_FALL_OF_ARCANA.
	 */
	public void setPlaySomething( int style ) {
		
		//if nothing's playing right now, switch something which fits style
    	if ( ( currentTrack == FOXIE_EPIC || currentTrack == LOOMING_BATTLE 
    			|| currentTrack == PROLOGUE 
    			|| currentTrack == SOLILOQUY 
    			|| currentTrack == THE_LAST_ENCOUNTER 
    			|| currentTrack == THE_FALL_OF_ARCANA ) 
    			&& music.isPlaying() ) {
    		// a track of the play list is still playing
    	} else {
    		int track = 0;
    		switch ( style ) {
    		case STYLE_EPIC: 
		    		switch (Helper.dice( 6 ) ) {
		    		case 1: track = FOXIE_EPIC; break;
		    		case 2: track = LOOMING_BATTLE; break;
		    		case 3: track = PROLOGUE; break;
		    		case 4: track = SOLILOQUY; break;
		    		case 5: track = THE_LAST_ENCOUNTER; break;
		    		case 6: track = THE_FALL_OF_ARCANA; break;
		    		}
    			break;
    		case STYLE_GWT_LIMITED_MUSIC:
		    		track = THE_FALL_OF_ARCANA;
			    	break;
    		default: track = 0;
    		}

    		// Picking the track that is already current does nothing, so it is not restarted.
    		if ( currentTrack != track ) {
		    	enqueue( track );
		    }
    	}
	}
	
	
	public static final int FOXIE_EPIC = 1;
	public static final int GRAN_BATALLA = 3;
	public static final int LOOMING_BATTLE = 4;
	public static final int PROLOGUE = 6;
	public static final int CROWNING = 7;
	public static final int SOLILOQUY = 8;
	public static final int THE_LAST_ENCOUNTER = 9;
	public static final int VICTORY_FANFARE = 10;
	public static final int DREAM_RAID_III = 11;
	public static final int THE_FALL_OF_ARCANA = 12;
	public static final int THE_BARDS_TALE = 13;

	public void playMusicIfFinished() {
    	setPlaySomething( STYLE_EPIC );
	}

}
