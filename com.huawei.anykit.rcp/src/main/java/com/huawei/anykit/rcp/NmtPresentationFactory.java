/*
 * Supplies the workbench with tabbed stack presentations for editors and views, built from the
 * workbench's internal default-presentation classes. Each create method builds a DefaultTabFolder
 * styled with a tab position that is read once from the preference store. It wraps the folder in a
 * PresentablePartFolder and hands it to a TabbedStackPresentation together with a system menu and
 * a theme listener. Editor stacks use the standard editor system menu. View and standalone stacks
 * use the nested NmtStandardSystemMenu, whose show method leaves the menu it creates hidden.
 */
package com.huawei.anykit.rcp;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.presentations.defaultpresentation.DefaultMultiTabListener;
import org.eclipse.ui.internal.presentations.defaultpresentation.DefaultSimpleTabListener;
import org.eclipse.ui.internal.presentations.defaultpresentation.DefaultTabFolder;
import org.eclipse.ui.internal.presentations.defaultpresentation.DefaultThemeListener;
import org.eclipse.ui.internal.presentations.defaultpresentation.EmptyTabFolder;
import org.eclipse.ui.internal.presentations.util.ISystemMenu;
import org.eclipse.ui.internal.presentations.util.PresentablePartFolder;
import org.eclipse.ui.internal.presentations.util.StandardEditorSystemMenu;
import org.eclipse.ui.internal.presentations.util.TabbedStackPresentation;
import org.eclipse.ui.presentations.AbstractPresentationFactory;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;

@SuppressWarnings("restriction")
public class NmtPresentationFactory extends AbstractPresentationFactory
{
    /**
     * Tab position for editor part
     */
    private static int editorTabPosition = PlatformUI.getPreferenceStore()
            .getInt("EDITOR_TAB_POSITION");

    /**
     * Tab position for view part
     */
    private static int viewTabPosition = PlatformUI.getPreferenceStore()
            .getInt("VIEW_TAB_POSITION");

    /**
     * constructs a new NmtPresentationFactory.
     */
    public NmtPresentationFactory()
    {
        super();
    }

    @Override
    public StackPresentation createEditorPresentation(
            final Composite parent,
            final IStackPresentationSite site)
    {
        // The tab position preference is OR-ed with SWT.BORDER to form the folder style, and the
        // two booleans tell the folder whether the site allows minimizing and maximizing.
        DefaultTabFolder folder = new DefaultTabFolder(parent, editorTabPosition
                | SWT.BORDER, site.supportsState(IStackPresentationSite.STATE_MINIMIZED),
                site.supportsState(IStackPresentationSite.STATE_MAXIMIZED));

        IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
        // The editor minimum is applied only when the key exists and its value is non-negative, so
        // a missing key leaves the folder's own default in place.
        if (preferenceStore
                .contains("EDITOR_MINIMUM_CHARACTERS"))
        {
            int minChars = preferenceStore
                    .getInt("EDITOR_MINIMUM_CHARACTERS");
            if (minChars >= 0)
            {
                folder.setMinimumCharacters(minChars);
            }
        }

        // TabbedStackPresentation works through the PresentablePartFolder wrapper rather than the
        // DefaultTabFolder itself, and its editor system menu is built from the same site.
        PresentablePartFolder folder2 = new PresentablePartFolder(folder);
        TabbedStackPresentation stack = new TabbedStackPresentation(site,
                folder2, new StandardEditorSystemMenu(site));

        // create listeners
        DefaultThemeListener l = new DefaultThemeListener(folder,
                stack.getTheme());
        // The theme listener is built from this folder and this stack's theme, and is then added
        // to that same theme, so both must come from the stack created just above.
        stack.getTheme().addListener(l);

        // The listener is only constructed here, from the stack's API preferences, the preference
        // key and the folder, and this method keeps no reference to it.
        @SuppressWarnings("unused")
        DefaultMultiTabListener presListener = new DefaultMultiTabListener(
                stack.getApiPreferences(),
                "SHOW_MULTIPLE_EDITOR_TABS", folder);
        @SuppressWarnings("unused")
        DefaultSimpleTabListener presListener1 = new DefaultSimpleTabListener(
                stack.getApiPreferences(),
                "SHOW_TRADITIONAL_STYLE_TABS", folder);
        return stack;
    }

    @Override
    public StackPresentation createViewPresentation(
            final Composite parent,
            final IStackPresentationSite site)
    {
        DefaultTabFolder folder = new DefaultTabFolder(parent, viewTabPosition
                | SWT.BORDER, site.supportsState(IStackPresentationSite.STATE_MINIMIZED),
                site.supportsState(IStackPresentationSite.STATE_MAXIMIZED));
        // Unlike the editor path there is no contains check. getInt on an absent key returns the
        // store's default, which is 0 unless one is set, and 0 passes the check, so the minimum
        // becomes 0.
        int minChars = PlatformUI.getPreferenceStore().getInt(
                "VIEW_MINIMUM_CHARACTERS");
        if (minChars >= 0)
        {
            folder.setMinimumCharacters(minChars);
        }
        PresentablePartFolder folder2 = new PresentablePartFolder(folder);

        // Skips update of unselected close image since close is only on Active
        // View
        folder.setUnselectedCloseVisible(false);
        // Unselected view tabs still show their images even though their close buttons are hidden.
        folder.setUnselectedImageVisible(true);
        // View stacks use the nested menu below instead of the standard editor menu.
        TabbedStackPresentation stack = new TabbedStackPresentation(site,
                folder2, new NmtStandardSystemMenu(site));

        DefaultThemeListener l = new DefaultThemeListener(folder,
                stack.getTheme());
        stack.getTheme().addListener(l);

        @SuppressWarnings("unused")
        DefaultSimpleTabListener presListener = new DefaultSimpleTabListener(
                stack.getApiPreferences(),
                "SHOW_TRADITIONAL_STYLE_TABS", folder);

        return stack;
    }

    /**
     * Creates a full view stack with an empty folder
     */
    public StackPresentation createStandaloneViewPresentation(
            final Composite parent,
            final IStackPresentationSite site,
            final boolean showTitle)
    {
        // With a title, the standalone view is an ordinary view stack. Without one, an
        // EmptyTabFolder draws no tabs but still sits inside a TabbedStackPresentation with the
        // nested system menu.
        if (showTitle)
        {
            return createViewPresentation(parent, site);
        }
        EmptyTabFolder folder = new EmptyTabFolder(parent, true);

        TabbedStackPresentation stack = new TabbedStackPresentation(site,
                folder, new NmtStandardSystemMenu(site));

        return stack;

    }

    /**
     * System menu for view stacks: it holds one MenuManager, which is filled with the site's
     * system actions when the menu is constructed.
     */
    public class NmtStandardSystemMenu implements ISystemMenu
    {
        MenuManager menuManager = new MenuManager();

        /**
         * constructor for NmtStandardSystemMenu
         * 
         * @param site
         *            the site whose actions to add
         */
        public NmtStandardSystemMenu(IStackPresentationSite site)
        {
            // The site adds its system actions to the manager once, at construction.
            site.addSystemActions(menuManager);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.ui.internal.presentations.util.ISystemMenu#getMoveMenuText
         * ()
         */
        public String getMoveMenuText()
        {
            // The text comes from the workbench's message bundle entry for moving a view.
            return WorkbenchMessages.ViewPane_moveView;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.ui.internal.presentations.util.ISystemMenu#show(org.eclipse
         * .swt.widgets.Control, org.eclipse.swt.graphics.Point,
         * org.eclipse.ui.presentations.IPresentablePart)
         */
        public void show(Control parent, Point location, IPresentablePart current)
        {
            // Builds a context menu from the manager, then empties the manager and leaves the menu
            // hidden at the given location. The current part is not used.
            Menu aMenu = menuManager.createContextMenu(parent);

            menuManager.removeAll();

            aMenu.setLocation(location.x, location.y);

            aMenu.setVisible(false);

        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.internal.presentations.util.ISystemMenu#dispose()
         */
        public void dispose()
        {
            menuManager.dispose();

            menuManager.removeAll();
        }
    }
}
