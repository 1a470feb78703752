package standin;

/** Test code alone: what Stripe's webhook does once a card is entered in the payment sheet. The user of the backend
 *  stand-in (started in this JVM) who holds that SetupIntent gets the card; the stand-ins themselves save none. */
public class StripeWebhook
{
    public static void saveCard(String clientSecret)
    {
        synchronized (Server.backend)
        {
            for (Backend.User u : Server.backend.users.values()) if (clientSecret.equals(u.setupSecret))
            {
                u.card = true; u.waitingCard = false; u.cardExp = Backend.utc(Backend.now() + 3 * 366 * 86400L, "MMyy");
                return;
            }
        }
        throw new IllegalStateException("UNKNOWN SETUP INTENT");
    }
}
