/*
 * Loads a fixed list of tone files into Nokia Sound objects and then plays, stops, releases and
 * sets the gain of them by index. loadSounds must run first, because the other methods index the
 * sounds array it creates. soundFiles, loopCounts and sounds share the same indices. A file that
 * fails to load leaves its slot null, and playback errors are printed and swallowed.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class SoundManager
{
    // inputStream for knowing the binary file contents
      public static InputStream             inputStream   = null;

    // buffer to store the binary file contents.
    public static ByteArrayOutputStream   buffer   = null;

    // sounds array details
     public  static Sound[]            sounds;

    // sounds to load
       public static final String[]   soundFiles =  {
                                                        "/collectables.ott",
                                                        "/explosion.ott",
                                                        "/bombPlanted.ott"
                                                      };

    //Sounds looping.
    public static final int[]  loopCounts =     {1,//one time playing
                                                  1,//one time playing
                                                  1 //one time playing
                                                   };

    /**
     * Index range of all three parallel arrays; BombBlast plays index 1 when its fuse ends.
     */
    static final int soundCount = soundFiles.length;

       public static final void loadSounds()
       {
          int             bytesRead = 0;

                try
                {
                    sounds = new Sound[soundCount];

                }
                catch (Exception e){ e.printStackTrace();}

                try
                {

                        // loading the sound file
                         for (int i = 0; i < soundCount; i++)
                         {
                            try
                            {
                               if(inputStream == null)
                               {
                                  // Opens a stream only when none is left over, and the leading
                                  // slash makes each path absolute. If the resource is missing the
                                  // stream stays null, the read below throws, and that slot stays
                                  // null.
                                  inputStream = new Object().getClass().getResourceAsStream(soundFiles[i] );
                               }
                            }
                            catch (Exception e)
                            {
                               e.printStackTrace();
                            }

                               // buffer for the contents of the file
                                    if(buffer == null)
                                    {
                                    buffer = new ByteArrayOutputStream();
                                    }

                                    try
                                    {
                                       // caching the binary contents inside a buffer
                                             while((bytesRead = inputStream.read()) != -1 )
                                             {
                                                      buffer.write(bytesRead);
                                             }

                                             sounds[i] = new Sound(buffer.toByteArray(),Sound.FORMAT_TONE);
                                    }
                                    catch(Exception e)
                                    {
                                       System.out.println(" sound not loaded... "+e);
                                    }
                                    finally
                                    {

                                       // Closes and nulls both objects in finally, each in its own
                                       // try, so a failed file leaves no stream or bytes behind
                                       // for the next index to reuse.
                                       try{ buffer.close();  buffer = null;  }catch(Exception e) {}
                                       try{ inputStream.close();  inputStream = null; }catch(Exception e) {}
                     }
                         }

                }
                catch (Exception e)
                {
                   System.out.println(" changes "+e);
                }
       }


       /**
        * Method to play sound
        *
        * @param soundIndex index of the sound to play
        */
       public static final void playSound(final int soundIndex)
    {
          try
          {
             // Plays with the loop count for that index; a null slot or a bad index is printed and
             // ignored.
             sounds[soundIndex].play(loopCounts[soundIndex]);
          }
          catch (Exception e)
          {
             System.out.println("......sound............."+e);
          }
       }

       /**
        * Method to stop the sound.
        *
        * @param soundIndex index of the sound to stop
        */
       public static final void stopSound(final int soundIndex)
    {
           // Null slots, left by failed loads or releases, are skipped; the index itself is not
           // range-checked.
           if (sounds[soundIndex] != null)
           {
              try
              {
                 sounds[soundIndex].stop();
              }
              catch (Exception e)
              {
                 System.out.println(" exception in stoping the sound... "+soundIndex);
              }
           }
    }

       /**
        * Method to stop all the sounds which are present in the system.
        */
       public static final  void stopAll()
    {
              if (sounds != null)
           {
           for (int index = 0; index < sounds.length; index++)
           {
                  stopSound(index);
           }
        }
    }

       // stops and releases one sound, then drops it
       public static final void releaseSound(final int soundIndex)
       {
          if (sounds[soundIndex] != null)
          {
             try
             {
                // Stopping a playing sound first moves it to the stopped state so the next check
                // releases it; the slot is nulled afterwards whenever nothing throws, even if no
                // state check matched.
                if(sounds[soundIndex].getState() == Sound.SOUND_PLAYING)
                {
                   sounds[soundIndex].stop();
                }

                if(sounds[soundIndex].getState() == Sound.SOUND_STOPPED)
                {
                   sounds[soundIndex].release();
                }

                // Also releases when the state is either of the two raw values tested here.
                if(sounds[soundIndex].getState() == 200 || sounds[soundIndex].getState() == 100)
                {
                   sounds[soundIndex].release();
                }

                sounds[soundIndex] = null;
             }
             catch (Exception e)
             {
                System.out.println(" exception in removing the sound... "+soundIndex);
             }
          }
       }

       // stops and releases all sounds
       public static final void releaseAll()
       {
          if (sounds != null)
          {
               // Stops everything before releasing, so each sound reaches the stopped branch of
               // releaseSound.
               stopAll();
                for (int index = 0; index < sounds.length; index++)
                {
                      releaseSound(index);
                }
          }
       }

       /**
        * Method to set the volume of the sounds played.
        *
        * @param volume volume in percent
        */

       public static final void setVolume(final int volume)
    {
    // Maps a percentage to the 0 to 255 gain range by integer division: 50 gives 127 and 100 gives
    // 255. loadSounds must have run first, since sounds.length is read here.
    final int sGain = ((255*volume)/100);

       for (int index = 0; index < sounds.length; index++)
       {
          if(sounds[index]!=null)
       sounds[index].setGain(sGain);
    }
    }
}
