/*
 * MIDlet entry point that sets up the single SceneCanvas, applies phone config and JAD properties,
 * and then drives the app by writing the static SceneCanvas.state. Menu and game transitions set
 * the state to NONE first, drop the old screen objects, optionally clear the pool, and set the new
 * state last. pauseApp and startApp share the pauseAppHideNotify flag so that the state before an
 * interruption is saved once and resumed through STATE_EXTERNAL. Music goes through one shared
 * static Music player.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Main extends MIDlet
{
	private static Display disp;
	static Music musicMaster;
	static String musicpath;
	/**
	 * Stays -1 until playMusic records a loop count.
	 */
	static int musicloop = -1;
	static Main self;
	long startGameTime;
	long endGameTime;
	/**
	 * Set by pauseApp and cleared by startApp, so repeated pause calls save preState and stop
	 * music only once.
	 */
	static boolean pauseAppHideNotify = false;
	SceneCanvas sceneCanvas;
	
	byte loadIndex;
	public Main()
	{
		// Must be assigned before showLogo runs below, because showLogo calls through self.
		self = this;
		disp = Display.getDisplay(this);
		sceneCanvas = new SceneCanvas();
		Package.setUseCache(true);
		Package.init("/00");
		Config.readPhoneConfig();	
		// Integer division, so an odd maximum such as 7 gives a starting volume of 3.
		Config.musicVolumn = (byte)(VKey.maxVolume / 2);
		Config.modelNo = "57";
		GameData.createRmsNames(Config.rmsCount);
		MyTools.regionType = 1;
		if(Config.unloadBeforeBattle)
			Config.isClearPool = true;

		SmsConfig.readConfig();
		String cid = getAppProperty("cid");
		String sid = getAppProperty("sid");	
		// The channel id is taken only when it is exactly two characters long; otherwise the value
		// read by readConfig stays.
		if(cid != null && cid.length() == 2)
			SmsConfig.channelId = cid;
		if(sid != null)
			SmsConfig.sub = sid;
		else
			SmsConfig.readSubChannels();
				
		
		// An absent property keeps the configured value, and any value other than "1" turns it
		// off.
		String needCopyRight = self.getAppProperty("needCopyRight");
		if(needCopyRight != null)
		{
			if(needCopyRight.equals("1"))
				Config.needCopyRight = true;
			else
				Config.needCopyRight = false;
		}
		// Non-positive entries keep the canvas default size, and the array is nulled so it is
		// applied only once.
		if(Config.screenSize != null)
		{
			if(Config.screenSize[0] > 0)
				sceneCanvas.width = Config.screenSize[0];
			if(Config.screenSize[1] > 0)
				sceneCanvas.height = Config.screenSize[1];
			Config.screenSize = null;
		}		
		
		// Chooses the first state before the canvas is started.
		showLogo();

		sceneCanvas.start();
		if(Config.model != null && Config.model.equals("K1"))
			Tools.FONT_ROW_SPACE += 2;
	}
	

	public void showSoundSet()
	{
		SceneCanvas.state = SceneCanvas.STATE_SOUND;
	}
	
	
	public void showLogo()
	{
		// Logos are skipped only when neither source defines any.
		if(SmsConfig.logos == null && Config.logos == null)
		{
			if(Config.allowMusic)
				self.showSoundSet();
			else
				self.showMenu();
		}
		else
		{
			sceneCanvas.logo = new Logo();
			SceneCanvas.state = SceneCanvas.STATE_LOGO;			
		}
	}
		
	
	public void showMenu()
	{
		SceneCanvas.state = SceneCanvas.STATE_NONE;
		sceneCanvas.game = null;
		sceneCanvas.logo = null;
		
		if(Config.isClearPool)
			Pool.clearAll();
		if(Config.moreSleep)
		{
			try
			{
				System.gc();
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{
                e.printStackTrace();
			}
		}
		// The state switches to MENU only after the menu has been started.
		sceneCanvas.menu = new Menu();
		sceneCanvas.menu.start();
		SceneCanvas.state = SceneCanvas.STATE_MENU;
	}

	public void newGame()
	{
		sceneCanvas.menu = null;
		SceneCanvas.state = SceneCanvas.STATE_NONE;
		stopMusic();

		if(Config.isClearPool)
			Pool.clearAll();
		GameData.updateRmsInfo();		
		// An existing Game is reused, so it is created and global data is read only on the first
		// entry.
		if(SceneCanvas.self.game == null)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{
                e.printStackTrace();
			}
			SceneCanvas.self.game = new Game();
			GameData.readGlobalData();
		}			
		isnewGame = true;
		sceneCanvas.game.start();
		SceneCanvas.state = SceneCanvas.STATE_PLAY;
	}
	
	boolean isnewGame;
	boolean iscontinueGame;
	public void continueGame()
	{
		SceneCanvas.state = SceneCanvas.STATE_NONE;
		stopMusic();
		
		sceneCanvas.menu = null;
		if(Config.isClearPool)
			Pool.clearAll();

		if(SceneCanvas.self.game == null)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{
                e.printStackTrace();
			}
			SceneCanvas.self.game = new Game();
			GameData.readGlobalData();
		}
		sceneCanvas.game.start();
		SceneCanvas.state = SceneCanvas.STATE_PLAY;
	}
	
	protected void startApp() throws MIDletStateChangeException
	{
		if(sceneCanvas != null)
		{
			// Showing the canvas that is already current makes MicroEmulator hide it afterwards.
			if(disp.getCurrent() != sceneCanvas)
				disp.setCurrent(sceneCanvas);
			// On resume after a pause, the alert is cleared and STATE_EXTERNAL is entered, and
			// preState holds the screen to return to.
			if(pauseAppHideNotify)
			{
				pauseAppHideNotify = false;
				SceneCanvas.self.clearAlert();
				SceneCanvas.state = SceneCanvas.STATE_EXTERNAL;
			}
			SceneCanvas.self.pressedKey = null;
			sceneCanvas.isPause = false;
		}
	}

	protected void pauseApp()
	{
		if(sceneCanvas != null)
		{
			if(!pauseAppHideNotify)
			{
				pauseAppHideNotify = true;
				// preState is not overwritten while already in STATE_EXTERNAL, so the state from
				// before the interruption is kept.
				if(SceneCanvas.state != SceneCanvas.STATE_EXTERNAL)
					SceneCanvas.preState = SceneCanvas.state;
				stopMusic();
			}
			sceneCanvas.isPause = true;
		}
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		if(sceneCanvas != null)
		{
			sceneCanvas.stop();
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{
                e.printStackTrace();
			}
		}
		notifyDestroyed();
	}
	
	public void playMusic(String url, int loop, int volume)
	{
		if(!Config.playMusic)
			return;
		// Disabled music or an empty name returns early and leaves any current player untouched.
		if(url == null || url.equals(""))
			return;
		musicpath = url;
		String s = "/music/" + url;

		if(musicMaster == null)
		{
			musicMaster = new Music();
		}
		else
		{
			// The existing player is stopped and closed, then reused for the new file instead of
			// being recreated.
			musicMaster.stopSound();
			musicMaster.close();
		}
		
		musicMaster.setSound(s);
		musicMaster.setLoopCount(loop);
		musicMaster.setVolume(volume);
		musicMaster.playSound();
		musicloop = loop;

		Config.musicVolumn = (byte)volume;
	}
	
	public void stopMusic()
	{
		if(musicMaster != null)
		{
			musicMaster.stopSound();			
			musicMaster.close();
			musicMaster = null;
		}
	}
	
	/**
	 * Resumes the current player, and does nothing after stopMusic has discarded it.
	 */
	public void playMusic()
	{
		if(musicMaster != null)
		{
			musicMaster.playSound();
		}
	}
	
	public void updateMusicVolume()
	{
		if(musicMaster != null)
		{
			musicMaster.setVolume(Config.musicVolumn);
		}
	}
	
	public void pauseMusic()
	{
		// Unlike stopMusic, this keeps the player so that playMusic() can restart it.
		if(musicMaster != null)
		{
			musicMaster.stopSound();
		}
	}
	
	public void stopThread()
	{
		if(sceneCanvas != null)
		{
			sceneCanvas.stop();
			try
			{
				// Waits two seconds after stopping, which is longer than the 200 ms wait in
				// destroyApp.
				Thread.sleep(2000);
			}
			catch(InterruptedException e)
			{
                e.printStackTrace();
			}
		}
	}
}
