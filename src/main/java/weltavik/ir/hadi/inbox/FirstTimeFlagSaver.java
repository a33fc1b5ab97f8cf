/*
 * Whatever value it receives, sets the first-time inbox download preference to false, so the next
 * inbox load merges stored seen states instead of marking everything seen.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.Consumer;

import android.preference.PreferenceManager;

final class FirstTimeFlagSaver implements Consumer
{
    final InboxRepository repository;

    FirstTimeFlagSaver(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final void accept(Object messages)
    {
        PreferenceManager.getDefaultSharedPreferences(repository.context).edit().putBoolean("PREFS_IS_FIRST_TIME_DOWNLOAD_MESSAGE__INBOX", false).apply();
    }
}
