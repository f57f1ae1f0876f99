import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * This is the SMS purchase screen. The thread sends messages, key presses move between steps, and
 * paint draws the current step.
 */
public final class SmsCanvas extends Canvas implements Runnable
{
    // The MIDlet interacting with this object.
    private SkyPatrol midlet = null;

    // Current flow mode (1: planes, 2: full game, 3: next level)
    // and flow step (1: prompt, 2: success, 3: failure, 4: sending).
    private short mode = -1;
    private volatile short step = -1;

    // Messages sent and messages needed for the full game purchase.
    private byte paidCount = 0;
    /**
     * The full game needs totalCount successful messages. begin does not reset paidCount, so
     * progress carries over while this canvas lives.
     */
    private byte totalCount = 3;

    // Send result.
    private boolean sendResult;
    
    // Whether the send thread keeps running.
    volatile boolean running = false;
    
    // The number of planes granted by a plane purchase.
    private int level = 3;
    
    // Whether the current message was already sent.
    boolean requested = false;

    
    /// Called prior to user flows.
    public final void begin(short mode, short step)
    {
        // Configure the control vars.
        this.mode = mode;
        this.step = step;
        
        // Start the thread.
        running = true;
        (new Thread(this)).start();
    }
    
	public SmsCanvas(SkyPatrol midlet)
	{
		this.midlet = midlet;
		
		this.setFullScreenMode(true);
	}
	
    
    /// Called to process message sending.
    public final void run()
    {        
        // The loop polls and sends only while step is 4. The key handler ends it by clearing
        // running.
        while (running)
        {
            switch (this.mode)
            {
                // Purchase planes.
                case 1:
                {
                    if (step == 4)
                    {
                        // requested prevents a second send on later passes while step is still 4.
                        if (!requested)
                        {
                            requested = true;
                            // Send the regular message.
                            sendResult = sendSms("10000000", "APP_ID 玩荒漠征战购买飞机 Moto 6");
                        }
                        
                        // Go to the confirmation screen.
                        if (sendResult)
                            step = 2;
                        else
                            step = 3;
                        
                        repaint();
                    }
                }
                
                break;
                
                // Purchase the full game through several messages.
                case 2:
                    {
                        if (this.step == 4)
                            {                                
                                if (!this.requested)
                                {
                                    this.requested = true;
                                    // Send the regular message.
                                    this.sendResult = sendSms(
                                        "10000000", 
                                        "APP_ID 购买荒漠征战游戏权限(" + (this.paidCount + 1) + "/" +
                                        this.totalCount +
                                        ") Moto 6");
                                }
                                
                                // Each success is counted once, and sendResult is cleared so a
                                // later pass cannot count it again.
                                if (this.sendResult)
                                {
                                    this.paidCount++;
                                    this.sendResult = false;
                                }

                                // Do we need to continue?:
                                if (paidCount < totalCount)
                                {
                                    // Back to the prompt for the next message.
                                    step = 1;
                                }
                                else
                                {
                                    this.step = 2;

                                    // All payments finished, allow unlimited gameplay. 
                                    this.midlet.gameCanvas.licensed = true;

                                    // Write entitlement to the store.
                                    LicenseStore.unlockAll();
                                }

                                repaint();
                        }
                    }
                    break;
                    
                // Purchase the next level.
                case 3:
                    {
                        if (this.step == 4)
                            {     
                                if (!this.requested)
                                {
                                    this.requested = true;
                                
                                    // Send the regular message.
                                    this.sendResult = sendSms(
                                        "10000000", 
                                        "APP_ID 购买荒漠征战第" + (this.midlet.gameCanvas.level + 1) +
                                        "关权限 Moto 6");
                                }
                                
                                // On success, unlock next level designation.
                                if (this.sendResult)
                                {
                                    // Unlock the next level.
                                    this.midlet.gameCanvas.levelUnlocked
                                        [this.midlet.gameCanvas.level + 1] = true;

                                    // Write in the store.
                                    LicenseStore.writeLevels(this.midlet.gameCanvas.levelUnlocked);
                                    
                                    this.step = 2;
                                }
                                else
                                {
                                    this.step = 3;
                                }

                                repaint();
                        }
                    }
                    break;
            }
        }
    }
    
    
    /// Route keystrokes for purchase requests.
    public final void keyPressed(int keyCode) 
	{
        // Diverge input based on user flow.
        if (   keyCode == -7
            || keyCode == -22)
		{
            // Diverge based on the type of message flow.
            switch (this.mode)
            {
                // Plane purchase flow
                case 1:
                {
                    // In mode 1, step 1 cancels, step 2 applies the planes and step 3 retries.
                    // Step 4 ignores this key.
                    switch (this.step)
                    {
                        
                        // Cancel out of current transaction.
                        case 1:
                        {
                            // running is cleared before leaving so the send thread exits.
                            this.running = false;
                            this.midlet.onGameEnd();
                        }
                        break;

                        
                        // Return to the game with the new planes.
                        case 2:
                        {
                            this.running = false;
                            
                            // After a successful plane purchase, play restarts with level planes
                            // and the game resumes.
                            this.midlet.gameCanvas.restartWithLives(this.level);
                            this.midlet.startGame(true);
                        }
                        break;
                        
                        // Try to send again.
                        case 3:
                        {
                            // Recycle to first screen.
                            step = 1;
                            repaint();
                        }
                        break;
                    }
                }
                
                break;
                
                
                // Full game or level purchase flow
                case 2:
                case 3:
                {
                    switch (this.step)
                    {
                        
                        // Cancel out of current transaction.
                        case 1:
                        {
                            this.running = false;
                            // Cancelling passes false, so the game is shown without resuming.
                            this.midlet.startGame(false);
                        }
                        break;

                        
                        // Continue with the next level.
                        case 2:
                        {
                            this.running = false;
                            // Success in mode 2 or 3 moves to the next level. In mode 2, step 2 is
                            // reached only after every message is paid.
                            this.midlet.gameCanvas.nextLevel();
                            this.midlet.startGame(true);
                        }
                        break;
                        
                        // Attempt the transaction again.
                        case 3:
                        {
                            // requested stays true here. Only the send key clears it.
                            step = 1;
                            repaint();
                        }
                        break;
                    }
                }
                
                break;
            }
        }
        else if (   keyCode == -6
            || keyCode == -21)
        {
            // Send
            if (this.step == 1)
            {
                // Diverge based on purchase type.
                switch (this.mode)
                {
                    case 1:
                    case 2:
                    case 3:
                        // Can request now for sms sending
                        this.requested = false;
                        this.step = 4;
                        this.repaint();
                    break;

                }
            }
        }
	}
	
    /// Called to draw the SMS screen.
	protected final void paint(Graphics g)
	{		    
        // The background image is shared with the menu canvas and reloaded if it was released. A
        // load failure is ignored and leaves it null.
        if (this.midlet.menuCanvas.consoleImage == null)
        {  
            try
            {
                this.midlet.menuCanvas.consoleImage = Image.createImage("/console.png");
            }
            catch (Exception e)
            {
            } 
        }

            
        // Draw the background.
	    g.drawImage(this.midlet.menuCanvas.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         
        switch (step)
        {
            // User prompt
            case 1:
            {
               
                switch (this.mode)
                {
                    // User flow for purchasing planes.
                    case 1:
                    {
                        midlet.titleFont.drawText(g, "发送短信获得新飞机", 40, 70);
                        midlet.titleFont.drawText(g, "资费：1元/条", 40, 110);
                        midlet.titleFont.drawText(g, "获得新飞机" + this.level + "架", 40, 140);
                        midlet.titleFont.drawText(g, "返回", 100, 170);
                    }
                    break;
                    
                    // User flow for purchasing the full game.
                    case 2:
                    {
                        midlet.titleFont.drawText(g, "发短信购买永久权限", 40, 65);
                        // The price is totalCount × 1, so three messages cost 3.
                        midlet.titleFont.drawText(g, "资费:" + (this.totalCount * 1) + "元," + "分3条短信发送 ", 40, 110);
                        
                        // The success count appears after the first paid message.
                        if (paidCount > 0)
                        {
                            midlet.titleFont.drawText(g, "(" + paidCount + "条成功)", 50, 150);
                        }		
                        
                        // Cancel option.
                        if (paidCount == 0)
                        {
                            midlet.titleFont.drawText(g, "返回", 100, 170);
                        }		
                    }
                    
                    break;
                    
                    // User flow for purchasing a level.
                    case 3:
                    {
                        midlet.titleFont.drawText(g, "发送短信购买第" + 
                            (this.midlet.gameCanvas.level + 1) + "关权限", 30, 80);
                        midlet.titleFont.drawText(g, "资费：1元", 40, 140);
                        
                        // Cancel option.
                        midlet.titleFont.drawText(g, "返回", 100, 170);
                    }
                    
                    break;
                    
                }
                
                // Send option.
                midlet.titleFont.drawText(g, "发送", 40, 170);
            }
            break;
            case 2:
            {
                midlet.titleFont.drawText(g, "发送短信成功", 40, 80);
                midlet.titleFont.drawText(g, "返回游戏", 100, 170);
            }		
            break;
            
            case 3:
            {
                midlet.titleFont.drawText(g, "发送短信失败", 40, 80);
                midlet.titleFont.drawText(g, "返回", 100, 170);                            
            }            
            break;
            
            case 4:
            {
                midlet.titleFont.drawText(g, "正在发送短信", 40, 70);
            }
            break;
        }
    }
    
    // -------------------------------
    
    private static boolean sendSms(String dest, String msg)
    {
        String recipient = "sms://" + dest;
        boolean success = true;

        MessageConnection smsconn = null;
        try
        {
            // Open the message connection.
            smsconn = (MessageConnection)Connector.open(recipient);
            TextMessage txtmessage = (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);

            // Set the message content.
            txtmessage.setAddress(recipient);
            txtmessage.setPayloadText(msg);

            // Send the message.
            smsconn.send(txtmessage);

        }
        catch (Throwable t)
        {
            // This means that the send has failed.
            success = false;
        }		

        // The sms connection needs to be disposed.
        if (smsconn != null)
        {
            try
            {
                smsconn.close();
            }
            catch (Exception t)
            {
                return false;
            }
        }

        return success;
    }

}
