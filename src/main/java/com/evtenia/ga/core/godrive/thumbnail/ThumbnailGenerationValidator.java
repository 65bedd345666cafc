package com.evtenia.ga.core.godrive.thumbnail;

import com.evtenia.commons.pool.Validator;

/**
 * The object pool validator.
 *
 */
public class ThumbnailGenerationValidator implements Validator<GoDriveThumbnailGenerator> {

  /**
   * Only null is rejected; any generator object is reusable because it holds no per-call state.
   */
  @Override
  public boolean isValid(GoDriveThumbnailGenerator obj) {
    if (obj == null) {
      return false;
    }

    // Return validation result.

    return true;
  }

  @Override
  public void invalidate(GoDriveThumbnailGenerator obj) {
    // Generators hold no resources to release.
  }
}
