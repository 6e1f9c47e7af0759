/*
 * Runs the game as a MIDlet: it shows the canvas, keeps a five-entry high score table in the
 * record store "HighScores", and asks for a name when a score qualifies. The constructor loads the
 * table into the canvas arrays. At the end of a game, verifyScore either opens name entry or hands
 * control back to the canvas. In commandAction, OK stores the name in name_entered, and sort uses
 * it with score_taken to place the entry. setHighScores then writes all five slots back before the
 * menu is shown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HitKitPilMidlet extends MIDlet implements CommandListener
{
    /**
     * Built during field initialisation, so its highScores and highScoreNames arrays already exist
     * when the constructor fills them.
     */
    public HitKitPilCanvas canvas = new HitKitPilCanvas(this);
    public Display disp = Display.getDisplay(this);
    public RecordStore rs;
    public TextBox textbox;
    public Command ok, cancel;
    public String name_entered;
    public int score_taken;
    
    public HitKitPilMidlet() 
    {
        // Loading before startApp means the table is ready the first time the canvas is shown.
        getHighScores();
    }

    public void startApp() 
    {
        // The canvas is set only when nothing is current, so resuming after a pause keeps whatever
        // screen, such as the name textbox, was showing.
        if (disp.getCurrent() == null)
        {
            disp.setCurrent(canvas);
        }
    }

    public void pauseApp() 
    {
    }

    public void destroyApp(boolean unconditional) 
    {
    }
    
    public void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
    
    public void scoreEntry()
    {
        // Names are capped at 25 characters.
        textbox =  new TextBox("Enter Your Name" ,"",25, TextField.ANY);
        textbox.setTicker(new Ticker("You Got High Score!"));

        ok = new Command("OK",Command.OK,1);
        cancel = new Command("CANCEL",Command.CANCEL,1);
                
        textbox.addCommand(ok);
        textbox.addCommand(cancel);
        textbox.setCommandListener(this);
  
        disp.setCurrent(textbox);
    }


    public void commandAction(Command c, Displayable d) 
    {
        if(c == ok)  
        {
            // An empty name leaves the textbox open, so OK does nothing until some text is
            // entered.
            if(textbox.getString() != null && textbox.getString().length() > 0)
            {
                name_entered = textbox.getString();
                
                textbox.removeCommand(ok);
                textbox.removeCommand(cancel);
                textbox = null;
                ok = null;
                cancel = null;
                
                // sort must run first, because it needs name_entered and score_taken and reorders
                // the arrays that setHighScores then writes out.
                sort();
                setHighScores();
                
                canvas.paused = false;
                canvas.menuSelection = 1;
                canvas.setScreenState((byte) HitKitPilCanvas.STATE_MENU);
                disp.setCurrent(canvas);
            }

        }
        else if(c == cancel)
        {    
            textbox.removeCommand(ok);
            textbox.removeCommand(cancel);
            textbox = null;
            ok = null;
            cancel = null;
            
            canvas.paused = false;
            canvas.menuSelection = 1;
            canvas.setScreenState((byte) HitKitPilCanvas.STATE_MENU);
            disp.setCurrent(canvas);
        }
    }   
    
    public void getHighScores()
    {   
        try
        {        
            rs =  RecordStore.openRecordStore("HighScores",true);
            
            // A new store gets five identical records holding score 0 and " - ". Record IDs start
            // at 1 in RMS, so these become IDs 1 to 5, matching the slots that setHighScores
            // overwrites.
            if (rs.getNumRecords() == 0)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(60);
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(0);
                dos.writeUTF(" - ");
                dos.flush();
                dos.close();
                byte[] bytes = baos.toByteArray();
                baos.close();
                
                for(int i = 0; i < 5; i++)
                {
                    canvas.highScores[i] = 0;
                    canvas.highScoreNames[i] = " - ";
                    rs.addRecord(bytes, 0, bytes.length);
                }

            }
            else
            {
                // Reads from the highest ID down to 1 and puts record i in slot i-1, so the store
                // must hold exactly IDs 1 to 5.
                for(int i = rs.getNextRecordID()-1; i > 0; i--)
                {
                    byte[] bytes = rs.getRecord(i);
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes, 0, bytes.length));
                    
                    canvas.highScores[i - 1] = dis.readInt();
                    canvas.highScoreNames[i-1] = dis.readUTF();
                    
                    dis.close();
                }
            }
            
            rs.closeRecordStore();
        } 
        catch (RecordStoreException ex) 
        {
            ex.printStackTrace();
        } 
        catch (IOException ex) 
        {
            ex.printStackTrace();
        }
    }
    
    public void setHighScores()
    {
    
        try 
        {        
            rs =  RecordStore.openRecordStore("HighScores",true);
            
            // Overwrites records 1 to 5 in place, so the order in the store follows the order of
            // the arrays.
            for(int i = 1; i < 6; i++)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(60);
            
                DataOutputStream dos = new DataOutputStream(baos);
            
                dos.writeInt( canvas.highScores[i-1] );
                dos.writeUTF(canvas.highScoreNames[i-1]);
                
                dos.flush();
                dos.close();
               
                byte[] bytes = baos.toByteArray();
                baos.close();      

                rs.setRecord(i, bytes, 0, bytes.length);
            }

            rs.closeRecordStore();
        } 
        catch (RecordStoreException ex) 
        {
            ex.printStackTrace();
        } 
        catch (IOException ex) 
        {
            ex.printStackTrace();
        }
    }
    
    public void verifyScore(int score)
    {
        // Only a score strictly above fifth place qualifies; equalling it does not.
        if ( score > canvas.highScores[4] )
        {
            score_taken = score;
            scoreEntry();
        }
        else
        {
            // At a levelIndex below 14 the game pauses in sub-state 0 with the first menu item
            // selected. Otherwise it returns to the main menu.
            if ( canvas.levelIndex < 14 )
            {
                canvas.paused = true;
                canvas.setSubState((byte) 0);
                canvas.menuSelection = 0;
            }
            else
            {
                canvas.paused = false;
                canvas.menuSelection = 1;
                canvas.setScreenState((byte) HitKitPilCanvas.STATE_MENU);
            }

        }
    }
    
    public void sort()
    {
        boolean found = false;  
        
        // Worked case: with scores {90,70,50,30,10} and 60 taken, slot 4 becomes 60. At i=4, 60>30
        // swaps to give {90,70,50,60,30}. At i=3, 60>50 swaps to give {90,70,60,50,30}. At i=2, 60
        // is not above 70, so the loop stops and the old fifth entry is gone.
        if(score_taken > canvas.highScores[4])
        {
            found = true;
            canvas.highScores[4] = score_taken;
            canvas.highScoreNames[4] = name_entered;
            
            // bubble the new entry up until it is no longer higher than the one above
            for (int i = 4; i > 0 && found; i--)
            {
                // A tie stops the climb, so a new score equal to an existing one ranks below it.
                if (canvas.highScores[i] > canvas.highScores[i-1])
                {
                    canvas.highScores[i] = canvas.highScores[i-1];
                    canvas.highScoreNames[i] = canvas.highScoreNames[i-1];
                    
                    canvas.highScores[i-1] = score_taken;
                    canvas.highScoreNames[i-1] = name_entered;
                }
                else
                {
                    found = false;
                }
            }    
        }      
    }
}
