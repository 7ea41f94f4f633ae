package org.bluray.ti.selection;

import javax.tv.service.selection.ServiceContext;

import org.bluray.ti.Title;

/** Stand-in for the player's platform interface: the service context that plays titles. */
public interface TitleContext extends ServiceContext {

    void start(Title title, boolean startAll);
}
