package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import phone.Midlet;

/**
 * MMAPI player wrapper. play(file, ...) loads the sound bank once: a byte track count, then per
 * track an int length and that many bytes of raw PCM, which is wrapped as WAV with the given rate,
 * channels and bits (device 0 keeps sound off). Each track is one player. playMusic(track, loops)
 * starts the music track, getMusicTrack() names it (-1 for none) and stopMusic() stops it;
 * play(track, loops) plays an effect over it. Config: use_many_players keeps a player a track for reuse
 * (use_reset_pos rewinds it), else each play makes a new one; enable_stop stops a kept player
 * (else it is closed), waiting up to stop_wait ms; use_thread starts players on a thread of that
 * priority.
 */
public final class Sound
{
	public static boolean	soundReady	= false;

	private static byte[][]	tracks		= null;
	private static Player[]	players		= null;
	private static int		masterVolume	= 100;
	private static Player	music		= null;
	private static Player	effect		= null;
	private static int		musicTrack	= -1;

	public final void play(final String file, final int device, final int rate, final int channels, final int bits)
	{
		// The bank loads only once; later calls return at once, and device 0 never loads it.
		if (soundReady || device == 0)
		{
			return;
		}
		try
		{
			final DataInputStream in = new DataInputStream(Midlet.openResource(file));
			tracks = new byte[in.readByte()][];
			for (int i = 0; i < tracks.length; i++)
			{
				final int length = in.readInt();
				// The first 44 bytes hold the WAV header, and the PCM data follows it.
				final byte[] wav = new byte[44 + length];
				Sound.writeHeader(wav, rate, channels, bits, length);
				in.readFully(wav, 44, length);
				tracks[i] = wav;
			}
			in.close();
			players = new Player[tracks.length];
			soundReady = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On failure soundReady stays false, so a later call tries the load again.
			tracks = null;
		}
	}

	private static void writeHeader(final byte[] wav, final int rate, final int channels, final int bits, final int length)
	{
		// For example, 2 channels of 16 bits give 4 bytes a frame; at 22050 Hz the byte rate is
		// 88200.
		final int blockAlign = channels * bits / 8;
		Sound.writeTag(wav, 0, "RIFF");
		// The RIFF size counts everything after its own 8 bytes: 44 + length - 8.
		Sound.writeInt(wav, 4, 36 + length, 4);
		Sound.writeTag(wav, 8, "WAVE");
		Sound.writeTag(wav, 12, "fmt ");
		// The fmt chunk is 16 bytes long, and format 1 is plain PCM.
		Sound.writeInt(wav, 16, 16, 4);
		Sound.writeInt(wav, 20, 1, 2);
		Sound.writeInt(wav, 22, channels, 2);
		Sound.writeInt(wav, 24, rate, 4);
		Sound.writeInt(wav, 28, rate * blockAlign, 4);
		Sound.writeInt(wav, 32, blockAlign, 2);
		Sound.writeInt(wav, 34, bits, 2);
		Sound.writeTag(wav, 36, "data");
		Sound.writeInt(wav, 40, length, 4);
	}

	private static void writeTag(final byte[] buffer, final int offset, final String tag)
	{
		for (int i = 0; i < 4; i++)
		{
			buffer[offset + i] = (byte) tag.charAt(i);
		}
	}

	private static void writeInt(final byte[] buffer, final int offset, final int value, final int size)
	{
		for (int i = 0; i < size; i++)
		{
			// Writes little-endian, low byte first: 0x1234 with size 2 gives 0x34, 0x12.
			buffer[offset + i] = (byte) (value >> (i << 3));
		}
	}

	/**
	 * Plays an effect track; loops -1 repeats it until stopped.
	 */
	public final void play(final int track, final int loops)
	{
		// A kept player can be both music and effect when both play one track; it is not stopped
		// under the music.
		if (effect != null && effect != music)
		{
			Sound.stop(effect);
		}
		effect = Sound.start(track, loops);
	}

	/**
	 * Starts the music track in place of the current one; loops -1 repeats it until stopMusic().
	 */
	public final void playMusic(final int track, final int loops)
	{
		this.stopMusic();
		music = Sound.start(track, loops);
		// If no player started, musicTrack stays -1 from stopMusic.
		if (music != null)
		{
			musicTrack = track;
		}
	}

	/** The music track playing, -1 for none. */
	public final int getMusicTrack()
	{
		return musicTrack;
	}

	/** Stops the music. */
	public final void stopMusic()
	{
		if (music != null)
		{
			Sound.stop(music);
			music = null;
		}
		musicTrack = -1;
	}

	/** Stops and closes every player and drops the bank. */
	public final void release()
	{
		this.stopMusic();
		if (players != null)
		{
			for (int i = 0; i < players.length; i++)
			{
				if (players[i] != null)
				{
					players[i].close();
					players[i] = null;
				}
			}
		}
		if (effect != null)
		{
			effect.close();
			effect = null;
		}
		tracks = null;
		soundReady = false;
	}

	public static boolean isPlaying()
	{
		return (music != null && music.getState() == Player.STARTED) || (effect != null && effect.getState() == Player.STARTED);
	}

	/** 0..100, applied to the players now and to those started later. */
	public static void setMasterVolume(final int volume)
	{
		masterVolume = volume;
		Sound.applyVolume(music);
		Sound.applyVolume(effect);
	}

	private static void applyVolume(final Player player)
	{
		if (player != null)
		{
			final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null)
			{
				control.setLevel(masterVolume);
			}
		}
	}

	private static Player start(final int track, final int loops)
	{
		// soundReady is checked first, so tracks is never read while it is null.
		if (!soundReady || track < 0 || track >= tracks.length)
		{
			return null;
		}
		try
		{
			// Only with useManyPlayers is a player reused; otherwise every play creates one.
			Player player = Config.useManyPlayers ? players[track] : null;
			if (player == null)
			{
				player = Manager.createPlayer(new ByteArrayInputStream(tracks[track]), "audio/x-wav");
				// Realizing and prefetching here lets start() begin with less delay.
				player.realize();
				player.prefetch();
				if (Config.useManyPlayers)
				{
					players[track] = player;
				}
			}
			else if (Config.useResetPos)
			{
				// Without the rewind a kept player resumes where it was stopped.
				player.setMediaTime(0);
			}
			// Set on every start, so a reused player does not keep its last loop count.
			player.setLoopCount(loops);
			Sound.applyVolume(player);
			// The caller does not wait on start(). An exception thrown on that thread is dropped,
			// and the player is still returned.
			if (Config.threadPriority > 0)
			{
				final Player started = player;
				final Thread thread = new Thread()
				{
					public void run()
					{
						try
						{
							started.start();
						}
						catch (Exception e)
						{
						}
					}
				};
				thread.setPriority(Config.threadPriority);
				thread.start();
			}
			else
			{
				player.start();
			}
			return player;
		}
		catch (Exception e)
		{
			// No player (e.g. no audio line): the track stays silent.
			return null;
		}
	}

	private static void stop(final Player player)
	{
		int track = -1;
		// Only kept players are found here. Any other player leaves track at -1 and is closed.
		for (int i = 0; players != null && i < players.length; i++)
		{
			if (players[i] == player)
			{
				track = i;
			}
		}
		try
		{
			// Kept players are only stopped, so they can be reused. The wait polls every 10 ms for
			// at most stopWaitMs.
			if (Config.enableStop && track != -1)
			{
				player.stop();
				final long end = System.currentTimeMillis() + Config.stopWaitMs;
				while (player.getState() == Player.STARTED && System.currentTimeMillis() < end)
				{
					Thread.sleep(10);
				}
			}
			else
			{
				player.close();
				if (track != -1)
				{
					// Clears the slot, so the next start of this track creates a new player.
					players[track] = null;
				}
			}
		}
		catch (Exception e)
		{
		}
	}
}
