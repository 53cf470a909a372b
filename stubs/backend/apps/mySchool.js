// 校园圈: the weex page of the message list's school bar (setting mySchoolUrl), headed with the
// signed-in user's name from the account module.
define('@weex-component/mySchool', function (require, exports, module) {
  module.exports = {
    data: function () { return { title: '校园圈', name: '' }; },
    created: function () {
      var self = this;
      require('@weex-module/YXAccount').getUserInfo({}, function (res) { self.name = res; });
    }
  };
});
