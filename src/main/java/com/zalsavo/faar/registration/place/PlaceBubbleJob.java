/*
 * Defines a single-instance job that asks the place service to fetch organisation places and
 * blocks until the service answers the callback. The fetched list is not kept here; execute only
 * waits for the fetch to end.
 */
package com.zalsavo.faar.registration.place;

import com.ralrelix.android.jobs.AbstractJob;
import com.ralrelix.android.util.JobSettings;
import com.ralrelix.android.util.TaskRunner;
import com.ralrelix.internal.callback.BlockingCallback;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.place.PlaceService;

import java.util.List;

public final class PlaceBubbleJob extends AbstractJob {
   private final PlaceService placeService;

   public PlaceBubbleJob(TaskRunner taskRunner, JobSettings jobSettings, PlaceService placeService) {
      super(taskRunner, jobSettings, null);
      this.placeService = placeService;
   }

   @Override
   public final boolean isSingleInstance() {
      return true;
   }

   @Override
   public final void execute() throws Exception {
      // The callback lets an asynchronous fetch be awaited on the job's own thread.
      BlockingCallback<List<OrganizationPlace>> placesCallback = new BlockingCallback<>();
      this.placeService.fetchPlaces(placesCallback);
      // Without this wait, execute would return before the fetch finished.
      placesCallback.await();
   }

   @Override
   public final String getJobName() {
      // A fixed name, the same for every instance.
      return "PlaceBubbleJob";
   }
}
