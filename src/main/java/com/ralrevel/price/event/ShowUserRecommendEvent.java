package com.ralrevel.price.event;

/**
 * 展示用户推荐
 */
public class ShowUserRecommendEvent {
}
