/*
 * Listener that prints each status to standard output and, when the log level is DEBUG, also draws
 * it on screen, pausing after each line. Non-verbose errors become a level-200 status made of the
 * exception's class and message.
 */
import java.awt.Color;
import java.awt.Font;

public class OnScreenLogger implements StatusListener {

	private int lineY;
	private int columnX;

	public OnScreenLogger() {
		lineY = 50;
		columnX = 50;
		Display.setColor(Color.white);
		Display.setFont(new Font("SansSerif", Font.PLAIN, 24));
	}

    public void onStatus(String status, int level) {
        if (Log.getLevel() == Log.DEBUG) {
            drawText(status);
        }
        System.out.println(status);
    }

	
	
    private void drawText(String message) {
        // Lines step down 25 pixels from y 50; once y reaches 1050, the next column starts 300
        // pixels to the right at y 100.
        if (lineY >= 1050) {
        	columnX += 300;
        	lineY = 100;
        }
        Display.drawString(String.valueOf(message), columnX, lineY);
        Display.syncToolkit();
        Display.sleep(500);
        lineY += 25;
    }

    public void onError(Exception e, boolean verbose) {
    	if (verbose) {
    		e.printStackTrace();
    	}
    	else {
    		onStatus(e.getClass() + " " + e.getMessage(), 200);
    	}
    }


}
