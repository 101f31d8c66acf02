package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

import pl.norvoria.activities.InitActivity;
import pl.norvoria.activities.MainActivity;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.services.InitService;
import pl.norvoria.services.ValidService;

public class FirstLaunchTest extends AppTest {

    @Test
    public void firstLaunchBuildsTheDatabaseAndShowsTheMenu() throws Exception {
        InitActivity init = (InitActivity) host.launch();
        MainActivity menu = host.waitFor(MainActivity.class, 120_000);

        // The last file ends at 100 %; the JDK's LineNumberReader also counts the end of a file
        // as a line, which Android's does not, so here the bar stops one short of it.
        int progress = ((ProgressBar) init.findViewById(R.id.init_progress)).getProgress();
        assertTrue(progress >= 99);
        assertEquals("Ładowanie aplikacji... " + progress + "%", ((TextView) init.findViewById(R.id.init_txt_progress)).getText().toString());
        assertEquals(1L, DatabaseHelper.getConfigLogic(menu).get(ConfigEnum.IsSqlCreated));
        assertTrue(host.services.stream().anyMatch(s -> s instanceof InitService));
        // When Android ends the session service, its polling thread ends with it.
        ValidService valid = (ValidService) host.services.stream().filter(s -> s instanceof ValidService).findFirst().get();
        host.stopServices();
        valid.handlerThread.join(10_000);
        assertTrue(!valid.handlerThread.isAlive());
        assertEquals(7, ((LinearLayout) menu.findViewById(R.id.menuLayout)).getChildCount());
    }
}
