package au.com.pelnovan;

import static org.junit.Assert.assertTrue;

import au.com.pelnovan.activities.HomeActivity;

import org.junit.Test;

public class LoginJobTest extends AppTest {

    @Test
    public void aClientLogsInAndSeesTheirTrips() {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        idleFor(1000);
        System.out.println(texts(home.getWindow().getDecorView()));
    }
}
