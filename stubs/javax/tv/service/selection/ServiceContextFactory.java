package javax.tv.service.selection;

import javax.tv.xlet.XletContext;

import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

import standin.Player;

/**
 * Stand-in for the player's platform class: an application's service context is the stand-in
 * player's title context, whose start asks the player to play the title.
 */
public class ServiceContextFactory {

    private static final ServiceContextFactory instance = new ServiceContextFactory();

    public static ServiceContextFactory getInstance() {
        return instance;
    }

    public ServiceContext getServiceContext(XletContext context) {
        return new TitleContext() {
            public void start(Title title, boolean startAll) {
                Player.current().playTitle(title.getLocator().getTitleNumber());
            }
        };
    }
}
