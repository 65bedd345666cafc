/*
 * Supplies the thumbnail object pool with generators; each createNew call returns a new
 * GoDriveThumbnailGenerator, which holds no instance state.
 */
package com.evtenia.ga.core.godrive.thumbnail;

import com.evtenia.commons.pool.ObjectFactory;

/**
 * The generator factory.
 *
 */
public class ThumbnailGeneratorObjectFactory implements ObjectFactory<GoDriveThumbnailGenerator> {

  @Override
  public GoDriveThumbnailGenerator createNew() {
    return new GoDriveThumbnailGenerator();
  }
}
